package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineData (the library is not served here): the line series of a
 * line chart.
 */
public class LineData extends ChartData<ILineDataSet> {

    public LineData() {
    }

    /** The number of entries of all the series together. */
    public int getEntryCount() {
        int count = 0;
        for (final ILineDataSet set : getDataSets()) {
            count += set.getEntryCount();
        }
        return count;
    }
}
