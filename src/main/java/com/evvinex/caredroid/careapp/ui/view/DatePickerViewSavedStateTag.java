/*
 * Declares an empty class with no fields or methods.
 */
package com.evvinex.caredroid.careapp.ui.view;

public class DatePickerViewSavedStateTag {
}
