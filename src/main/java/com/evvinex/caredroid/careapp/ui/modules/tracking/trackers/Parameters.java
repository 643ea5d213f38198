/*
 * Carries the display and graph options for a tracker view, such as axis labels, period, end date
 * and preview limits, so they can pass through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel holds values by
 * position, not by name. That order differs from the order in which the fields are declared.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;
import org.joda.time.Period;

public final class Parameters implements Parcelable {
    public boolean mAnimate;
    public boolean mGraphOnly;
    public boolean mGraphHideXYAxisValues;
    public boolean mGraphHideAxisLines;
    public boolean mGraphBestFit;
    public boolean mGraphShowValues;
    public boolean mGraphDisallowTouch;
    public int mGraphXAxisLabelCountMax;
    public int mGraphLeftAxisLabelCount;
    public int mGraphBackgroundColor;
    public Period mGraphPeriod;
    public LocalDate mGraphEndDate;
    public long mMaxPreviewMeasurementsCount;
    public boolean mAnalytics;
    public boolean mRequestAll = false;

    public Parameters() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Booleans go out as one byte each, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (mGraphOnly ? 1 : 0));
        dest.writeByte((byte) (mGraphHideXYAxisValues ? 1 : 0));
        dest.writeByte((byte) (mGraphHideAxisLines ? 1 : 0));
        dest.writeByte((byte) (mGraphBestFit ? 1 : 0));
        dest.writeByte((byte) (mGraphShowValues ? 1 : 0));
        dest.writeByte((byte) (mGraphDisallowTouch ? 1 : 0));
        dest.writeByte((byte) (mAnalytics ? 1 : 0));
        dest.writeByte((byte) (mAnimate ? 1 : 0));
        dest.writeInt(mGraphBackgroundColor);
        dest.writeLong(mMaxPreviewMeasurementsCount);
        dest.writeInt(mGraphLeftAxisLabelCount);
        dest.writeInt(mGraphXAxisLabelCountMax);
        // Period and LocalDate travel as Serializable objects and are cast back to their types on
        // read.
        dest.writeSerializable(mGraphPeriod);
        dest.writeSerializable(mGraphEndDate);
        // mRequestAll comes last on both sides, so a new field must be written and read at the
        // same position in both methods.
        dest.writeByte((byte) (mRequestAll ? 1 : 0));
    }

    /**
     * Reads exactly the sequence writeToParcel writes. Swapping two reads, for example, would
     * silently assign mAnimate's byte to mAnalytics.
     */
    public Parameters(final Parcel in) {
        mGraphOnly = in.readByte() != 0;
        mGraphHideXYAxisValues = in.readByte() != 0;
        mGraphHideAxisLines = in.readByte() != 0;
        mGraphBestFit = in.readByte() != 0;
        mGraphShowValues = in.readByte() != 0;
        mGraphDisallowTouch = in.readByte() != 0;
        mAnalytics = in.readByte() != 0;
        mAnimate = in.readByte() != 0;
        mGraphBackgroundColor = in.readInt();
        mMaxPreviewMeasurementsCount = in.readLong();
        mGraphLeftAxisLabelCount = in.readInt();
        mGraphXAxisLabelCountMax = in.readInt();
        mGraphPeriod = (Period) in.readSerializable();
        mGraphEndDate = (LocalDate) in.readSerializable();
        mRequestAll = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract so the framework can rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
        @Override
        public Parameters createFromParcel(final Parcel in) {
            return new Parameters(in);
        }

        @Override
        public Parameters[] newArray(final int size) {
            return new Parameters[size];
        }
    };
}
