/*
 * Represents a labelled email address on top of the base dictionary type, which holds the address
 * as its value; Email adds no fields of its own. It converts to and from JSON through the cache
 * Gson instance and goes through a Parcel using only the base class's data.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseDictionnary;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public final class Email extends BaseDictionnary implements Parcelable {

    public static final Parcelable.Creator<Email> CREATOR = new Parcelable.Creator<Email>() {
        @Override
        public Email createFromParcel(Parcel source) {
            return new Email(source);
        }

        @Override
        public Email[] newArray(int size) {
            return new Email[size];
        }
    };

    public static Email create(String id, String label, String address) {
        return new Email(id, label, address);
    }

    /**
     * Parses JSON with the cache Gson instance; Primitives.wrap returns a non-primitive class
     * unchanged, so this is a checked cast to Email.
     */
    public static Email deserialize(String serialized) {
        Object object = GsonFactory.getCacheFactory().fromJson(serialized, (Type) Email.class);
        return Primitives.wrap(Email.class).cast(object);
    }

    public String getAddress() {
        return getValue();
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Email.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Builds an email without an id, handing label and address to the base class.
     */
    public Email(String label, String address) {
        super(label, address);
    }

    public Email(String id, String label, String address) {
        super(id, label, address);
    }

    public Email(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
