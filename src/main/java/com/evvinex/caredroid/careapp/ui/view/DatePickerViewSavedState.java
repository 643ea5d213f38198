/*
 * Carries the picker's Calendar through a Parcel: writeToParcel writes the superclass state and
 * then the date as a Serializable, and CREATOR rebuilds an instance through the constructor, which
 * reads them back in that order.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Calendar;

/**
 * Saved state for the date picker, holding the selected date.
 */
public class DatePickerViewSavedState extends View.BaseSavedState {
    public Calendar date;

    /**
     * Parcelable needs a public static field named CREATOR; the framework uses it to restore this
     * state.
     */
    public static final Parcelable.Creator<DatePickerViewSavedState> CREATOR = new Parcelable.Creator<DatePickerViewSavedState>() {
        public DatePickerViewSavedState createFromParcel(Parcel in) {
            // Passes null for the ignored second constructor parameter.
            return new DatePickerViewSavedState(in, null);
        }

        public DatePickerViewSavedState[] newArray(int size) {
            return new DatePickerViewSavedState[size];
        }
    };

    public DatePickerViewSavedState(Parcel in, DatePickerViewSavedStateTag unused) {
        super(in);
        // Must read in the same order writeToParcel writes: parent state first, then the date. A
        // null date round-trips as null.
        date = (Calendar)in.readSerializable();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(date);
    }
}
