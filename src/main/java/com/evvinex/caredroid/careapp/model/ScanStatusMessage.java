/*
 * Carries a scan status message between JSON and Android Parcels. The three key constants are the
 * JSON names of the fields, so other code can read the same keys. The Parcel constructor and
 * writeToParcel move the same three strings in a fixed order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * The message of a person's medication scan status ({@link ScanSessionTransfer.Status#mMessage}):
 * a persistent text shown while the scans are processed, a temporary text reporting a failure, and
 * the time the message was last updated.
 */
public class ScanStatusMessage extends BaseModel implements Parcelable {

    public static final String PERSISTENT = "persistent";
    public static final String TEMPORARY = "temporary";
    public static final String UPDATED_AT = "updated_at";

    @SerializedName(PERSISTENT)
    public String mPersistent;
    @SerializedName(TEMPORARY)
    public String mTemporary;
    @SerializedName(UPDATED_AT)
    public String mUpdatedAt;

    public ScanStatusMessage() {
    }

    /**
     * The read order here must match writeToParcel: persistent, temporary, then updated-at.
     */
    public ScanStatusMessage(Parcel source) {
        mPersistent = source.readString();
        mTemporary = source.readString();
        mUpdatedAt = source.readString();
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null and readString returns it, so any of the three strings may be
        // unset.
        parcel.writeString(mPersistent);
        parcel.writeString(mTemporary);
        parcel.writeString(mUpdatedAt);
    }

    /**
     * Static CREATOR through which Android rebuilds the message from a Parcel.
     */
    public static final Parcelable.Creator<ScanStatusMessage> CREATOR
            = new Parcelable.Creator<ScanStatusMessage>() {

        @Override
        public ScanStatusMessage createFromParcel(Parcel source) {
            return new ScanStatusMessage(source);
        }

        @Override
        public ScanStatusMessage[] newArray(int size) {
            return new ScanStatusMessage[size];
        }
    };
}
