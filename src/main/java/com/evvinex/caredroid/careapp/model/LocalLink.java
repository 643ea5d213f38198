/*
 * Pairs a foreign link id with the pending edit of the linked row and keeps it on the device as
 * JSON or as a Parcel. getEditionState never returns null. A link read from JSON or a Parcel
 * without a recorded state reads as UNCHANGED.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * A link kept only on the device: the foreign link id shared with the linked row (for example the
 * foreign_link_id of a refill reminder calendar event) and the pending edit of that row.
 */
public class LocalLink extends BaseModel implements Parcelable {

    @SerializedName("foreign_link")
    public String mForeignLink;

    @SerializedName("edition_state")
    public State mEditionState;

    /**
     * Left for Gson and other callers; both fields stay null until set.
     */
    public LocalLink() {
    }

    /**
     * Each link gets its own new State for the given operation.
     */
    public LocalLink(String foreignLink, State.Operation operation) {
        mForeignLink = foreignLink;
        mEditionState = new State(operation);
    }

    public String getForeignLink() {
        return mForeignLink;
    }

    /**
     * Never null: a link without a recorded edit is unchanged.
     */
    public State getEditionState() {
        if (mEditionState == null) {
            // The default is stored in the field, so later calls return the same object and
            // changes to it persist.
            mEditionState = new State(State.Operation.UNCHANGED);
        }
        return mEditionState;
    }

    public static final Parcelable.Creator<LocalLink> CREATOR = new Parcelable.Creator<LocalLink>() {
        @Override
        public LocalLink createFromParcel(Parcel in) {
            return new LocalLink(in);
        }

        @Override
        public LocalLink[] newArray(int size) {
            return new LocalLink[size];
        }
    };

    public LocalLink(Parcel in) {
        mForeignLink = in.readString();
        // State's class loader is needed to rebuild the nested Parcelable; a null written by
        // writeParcelable reads back as null.
        mEditionState = in.readParcelable(State.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mForeignLink);
        // The state may be null here; Parcel records that, and the reader receives null.
        out.writeParcelable(mEditionState, flags);
    }
}
