package com.evvinex.caredroid.careapp.ui.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Calendar;

/**
 * Saved state for the date picker, holding the selected date.
 */
public class DatePickerView$SavedState extends View.BaseSavedState {
    public Calendar date;

    public static final Parcelable.Creator<DatePickerView$SavedState> CREATOR = new Parcelable.Creator<DatePickerView$SavedState>() {
        public DatePickerView$SavedState createFromParcel(Parcel in) {
            // Passes null for the ignored second constructor parameter.
            return new DatePickerView$SavedState(in, null);
        }

        public DatePickerView$SavedState[] newArray(int size) {
            return new DatePickerView$SavedState[size];
        }
    };

    public DatePickerView$SavedState(Parcel in, DatePickerView$1 unused) {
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
