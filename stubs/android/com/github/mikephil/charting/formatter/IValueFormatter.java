package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's IValueFormatter (the library is not served here): the text drawn
 * beside a plotted value. The last argument (the library's view port handler) is always null here.
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, Object viewPortHandler);
}
