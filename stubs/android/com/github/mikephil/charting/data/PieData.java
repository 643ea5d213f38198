package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieData (the library is not served here): the one slice set of a
 * ring chart.
 */
public class PieData extends ChartData<PieDataSet> {

    public PieData(final PieDataSet dataSet) {
        addDataSet(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSets().isEmpty() ? null : getDataSets().get(0);
    }
}
