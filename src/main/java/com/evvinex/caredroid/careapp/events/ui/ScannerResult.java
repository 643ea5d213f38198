/*
 * Holds one scanner outcome (type, card label, scan ids, session id, card data and two flags) and
 * passes it between components as a Parcelable. The Builder fills a single instance, setting type
 * and label up front and optionally the id list, and build returns that same object. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a field that is
 * added or moved must be changed in both places together.
 */
package com.evvinex.caredroid.careapp.events.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;

import java.util.ArrayList;

/**
 * Single result from the scanner activity
 */
public class ScannerResult implements Parcelable {

    // region Fields

    public ScannerType        mType;
    public String             mCardLabel;
    public ArrayList<String>  mScanInfoIds;
    public String             mScanSessionId;
    public CardData           mCardData;
    public boolean            mTypeInstead; // WANT A NEW TYPE INSTEAD
    public boolean            mSessionCancelled;

    // endregion Fields

    // region Constructors

    public ScannerResult() {
        // Starts with an empty, non-null id list, which the Builder may later replace.
        mScanInfoIds = new ArrayList<>();
    }

    public ScannerResult(Parcel in) {
        mCardLabel = in.readString();
        mScanInfoIds = in.createStringArrayList();
        mScanSessionId = in.readString();
        int readInt = in.readInt();
        // The type travels as its enum ordinal, with -1 standing for null, so -1 gives a null
        // mType; reordering the ScannerType constants would change which type a parceled ordinal
        // maps back to.
        mType = readInt == -1 ? null : ScannerType.values()[readInt];
        mSessionCancelled = in.readByte() != 0;
        mTypeInstead = in.readByte() != 0;
        mCardData = in.readParcelable(CardData.class.getClassLoader());
    }

    // endregion Constructors

    // region Public Static Methods

    public static Builder builder(ScannerType type) {
        return new Builder(type, null);
    }

    public static Builder builder(ScannerType type, String label) {
        return new Builder(type, label);
    }

    /*
     * PARCELABLE IMPLEMENTATION
     */

    public static final Creator<ScannerResult> CREATOR = new Creator<ScannerResult>() {

        @Override
        public ScannerResult createFromParcel(Parcel in) {
            return new ScannerResult(in);
        }

        @Override
        public ScannerResult[] newArray(int size) {
            return new ScannerResult[size];
        }

    };


    // endregion Public Static Methods

    // region Inherited Methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardLabel);
        dest.writeStringList(mScanInfoIds);
        dest.writeString(mScanSessionId);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeByte((byte) (mSessionCancelled ? 1 : 0));
        dest.writeByte((byte) (mTypeInstead ? 1 : 0));
        dest.writeParcelable(mCardData, flags);
    }

    // endregion Inherited Methods

    public static class Builder {

        // region Fields

        public final ScannerResult mScannerEventResult;

        // endregion Fields

        // region Constructors

        public Builder(ScannerType type, String label) {
            mScannerEventResult = new ScannerResult();
            mScannerEventResult.mType = type;
            mScannerEventResult.mCardLabel = label;
        }

        // endregion Constructors

        public Builder setScanInfoIds(ArrayList<String> scanInfoIds) {
            mScannerEventResult.mScanInfoIds = scanInfoIds;
            return this;
        }

        public ScannerResult build() {
            // Returns the instance created in the constructor, not a copy, so calling
            // setScanInfoIds after build still changes the returned result, and a second build
            // returns the same object.
            return mScannerEventResult;
        }

    }

}
