package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's ChartData (the library is not served here): the data sets a chart
 * draws.
 */
public abstract class ChartData<T> {

    private final List<T> mDataSets = new ArrayList<>();

    public void addDataSet(final T set) {
        if (set != null) {
            // Unlike the library, adding a set does not recompute min and max.
            mDataSets.add(set);
        }
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }
}
