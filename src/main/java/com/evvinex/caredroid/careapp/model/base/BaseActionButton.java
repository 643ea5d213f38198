/*
 * Holds the label and action URL of a server-sent button and copies both through a Parcel, while
 * subclasses supply the rest of the Parcelable plumbing.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A button the server attaches to an entity: the text to show and the ciuri it opens.
 */
public abstract class BaseActionButton extends BaseModel {

    @SerializedName("label")
    public String mLabel;

    @SerializedName("action_url")
    public String mActionUrl;

    public BaseActionButton() {
    }

    /**
     * Reads the label and then the URL, which is the order writeToParcel writes them in. Swapping
     * either side swaps the two values.
     */
    public BaseActionButton(Parcel in) {
        mLabel = in.readString();
        mActionUrl = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
        dest.writeString(mActionUrl);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [mLabel=" + mLabel + ", mActionUrl=" + mActionUrl + "]";
    }
}
