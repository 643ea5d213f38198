package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's ILineDataSet (the library is not served here): what the line chart
 * reads from a series to draw it.
 */
public interface ILineDataSet {

    List<Entry> getValues();

    int getEntryCount();

    String getLabel();

    int getColor();

    float getLineWidth();

    boolean isDashedLineEnabled();

    float[] getDashIntervals();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCircleHoleEnabled();

    int getCircleHoleColor();

    boolean isDrawValuesEnabled();

    IValueFormatter getValueFormatter();

    float getValueTextSize();

    int getValueTextColor();

    Typeface getValueTypeface();

    boolean isHighlightEnabled();

    YAxis.AxisDependency getAxisDependency();
}
