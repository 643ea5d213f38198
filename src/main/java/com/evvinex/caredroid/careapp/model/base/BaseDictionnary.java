/*
 * Holds an id, label and value triple, set by the constructors and copied through a Parcel in a
 * fixed order.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A labelled value with an optional server id, as the server sends the entries of a contact's
 * phone numbers and email addresses, e.g. {"id": "12", "label": "home", "value": "a@b.c"}.
 */
public abstract class BaseDictionnary extends BaseModel {

    @SerializedName("id")
    public String mId;

    @SerializedName("label")
    public String mLabel;

    @SerializedName("value")
    public String mValue;

    public BaseDictionnary(String label, String value) {
        mLabel = label;
        mValue = value;
    }

    /**
     * Sets label and value through the two-argument constructor, which leaves the id null, and
     * then sets the id.
     */
    public BaseDictionnary(String label, String value, String id) {
        this(label, value);
        mId = id;
    }

    /**
     * Reads id, label and value, the order writeToParcel uses. Any change must be made on both
     * sides.
     */
    public BaseDictionnary(Parcel in) {
        mId = in.readString();
        mLabel = in.readString();
        mValue = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mLabel);
        dest.writeString(mValue);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [mId=" + mId + ", mLabel=" + mLabel + ", mValue=" + mValue + "]";
    }
}
