/*
 * Gson fills the three public fields from the JSON keys named by the constants, and Parcelable
 * carries the same three values: writeToParcel writes the long name, the short name and the types,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.evvinex.caredroid.careapp.model.google;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a Google Places "address_components" array: a long and short name and the types
 * (e.g. "locality", "postal_code") the name stands for. Written to parcels inside
 * AddressComponentList.
 */
public class AddressComponent implements Parcelable {

    /**
     * These are the keys the SerializedName annotations below use, so changing one changes which
     * JSON key Gson reads.
     */
    public static final String LONG_NAME = "long_name";
    public static final String SHORT_NAME = "short_name";
    public static final String TYPES = "types";

    @SerializedName(LONG_NAME)
    public String mLongName;
    @SerializedName(SHORT_NAME)
    public String mShortName;
    @SerializedName(TYPES)
    public List<String> mTypes;

    /**
     * Leaves every field null.
     */
    public AddressComponent() {
    }

    /**
     * Must read in the order writeToParcel writes; changing either order alone shifts every value.
     * A null list written by writeStringList comes back null from createStringArrayList.
     */
    protected AddressComponent(Parcel in) {
        mLongName = in.readString();
        mShortName = in.readString();
        mTypes = in.createStringArrayList();
    }

    /**
     * Never null, so callers can iterate the types of a component parsed without them.
     */
    public List<String> getTypes() {
        // The empty list is new on each call and not stored, so adding to it leaves mTypes null.
        return mTypes == null ? new ArrayList<String>() : mTypes;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLongName);
        dest.writeString(mShortName);
        dest.writeStringList(mTypes);
    }

    public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
        @Override
        public AddressComponent createFromParcel(Parcel in) {
            return new AddressComponent(in);
        }

        @Override
        public AddressComponent[] newArray(int size) {
            return new AddressComponent[size];
        }
    };
}
