/*
 * Keeps a date field's value as a Joda LocalDate in mDate and mirrors it into the field's text.
 * The setters store the date first and then write the display text in the device's medium date
 * style. getDateStr reads mDate rather than the shown text and returns it in DATE_FORMAT.
 * mMaximumDate is only held here for subclasses to apply.
 */
package com.evvinex.caredroid.careapp.ui.components.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import org.joda.time.LocalDate;

import java.text.DateFormat;

/**
 * The date held by ComponentFormFieldDatePicker. Written in Java so that Kotlin callers reach it
 * both as the `date` and `dateStr` properties and through getDate, setDate and getDateStr.
 */
public abstract class BaseComponentFormFieldDatePicker extends BaseComponentFormField {

    /**
     * Format of getDateStr and of the text setDate(String) reads.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Public, and set only through setDate here; writing it directly leaves the shown text
     * unchanged.
     */
    public LocalDate mDate;

    public BaseComponentFormFieldDatePicker(Context context) {
        super(context);
    }

    public BaseComponentFormFieldDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseComponentFormFieldDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The latest date the picker offers, or null for no limit.
     */
    public LocalDate mMaximumDate;

    public LocalDate getMaximumDate() {
        return mMaximumDate;
    }

    public void setMaximumDate(LocalDate maximumDate) {
        mMaximumDate = maximumDate;
    }

    public LocalDate getDate() {
        return mDate;
    }

    /**
     * Holds the date and shows it in the user's medium date format; null empties the field.
     */
    public void setDate(LocalDate date) {
        mDate = date;
        if (date == null) {
            setText("");
        } else {
            // toDate places the date at the start of the day in the default time zone; the
            // formatted text depends on the locale.
            setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date.toDate()));
        }
    }

    /**
     * Reads a yyyy-MM-dd date (a longer ISO date-time keeps its date part); empty text clears.
     */
    public void setDate(String date) {
        if (TextUtils.isEmpty(date)) {
            setDate((LocalDate) null);
        } else {
            // A 20-character date-time is cut to its first 10 characters; text that Joda cannot
            // parse as a date throws IllegalArgumentException.
            setDate(LocalDate.parse(date.length() > 10 ? date.substring(0, 10) : date));
        }
    }

    /**
     * The date as yyyy-MM-dd, or null when no date is set.
     */
    public String getDateStr() {
        return mDate == null ? null : mDate.toString(DATE_FORMAT);
    }
}
