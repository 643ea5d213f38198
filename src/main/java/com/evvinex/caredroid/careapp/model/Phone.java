/*
 * Holds one phone entry as a BaseDictionnary key/value pair whose value is the number. It is built
 * either from a key and value or from blueprint, number and type, and it is moved as Gson JSON or
 * as an Android parcel.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseDictionnary;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;

public final class Phone extends BaseDictionnary implements Parcelable {

    public static Phone create(String blueprint, String number, String type) {
        return new Phone(blueprint, number, type);
    }

    public static Phone deserialize(String data) {
        return GsonFactory.getCacheFactory().fromJson(data, Phone.class);
    }

    public String getNumber() {
        // The number is the base dictionary value; Phone keeps no field of its own.
        return getValue();
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Phone.class);
    }

    public Phone(String key, String value) {
        super(key, value);
    }

    public Phone(String blueprint, String number, String type) {
        super(blueprint, number, type);
    }

    // ***************************************
    // Other methods (for parcelable)
    // ***************************************

    public Phone(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing beyond the base class, so the parcel layout is the base's own and
        // Phone(Parcel) just hands the parcel to super.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel in) {
            return new Phone(in);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };

}
