/*
 * Carries a batch of scanner results as an event posted through the Otto bus, wrapped in a list
 * that can be written to a Parcel. The constructor copies the caller's entries into a fresh
 * ScannerResults, so adding to or removing from the caller's list afterwards does not change the
 * event, and a null list gives an empty one. ScannerResults writes its items and reads them back
 * as a typed list through ScannerResult's CREATOR.
 */
package com.evvinex.caredroid.careapp.events.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.otto.Produce;

import java.util.ArrayList;

/**
 * Broadcasts results from the scanner activity
 */
public class ScannerEvent {

    // region Fields

    public final ScannerResults mScannerResults;

    // endregion Fields

    // region Constructors

    public ScannerEvent(ArrayList<ScannerResult> scannerResults) {
        mScannerResults = new ScannerResults();
        if (scannerResults != null) {
            mScannerResults.addAll(scannerResults);
        }
    }

    @Produce
    public static ScannerEvent create(ArrayList<ScannerResult> scannerResults) {
        return new ScannerEvent(scannerResults);
    }

    // endregion Constructors

    public static final class ScannerResults extends ArrayList<ScannerResult> implements Parcelable {

        // region Constructors

        public ScannerResults(Parcel in) {
            this();
            // Reads entries in the typed-list format that writeToParcel produces and appends them
            // to this still-empty list, rebuilding each item through ScannerResult.CREATOR.
            in.readTypedList(this, ScannerResult.CREATOR);
        }

        public ScannerResults() {
            // no-op
        }

        public ScannerResults(int size) {
            // no-op
        }

        // endregion Constructors

        // region Public Static Methods

        public static final Creator<ScannerResults> CREATOR = new Creator<ScannerResults>() {

            @Override
            public ScannerResults createFromParcel(Parcel in) {
                return new ScannerResults(in);
            }

            @Override
            public ScannerResults[] newArray(int size) {
                return new ScannerResults[size];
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
            dest.writeTypedList(this);
        }


        // endregion Inherited Methods

    }

}
