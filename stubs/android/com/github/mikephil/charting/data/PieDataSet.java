package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieDataSet (the library is not served here): the slices of a ring
 * chart, one color each.
 */
public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(final List<PieEntry> values, final String label) {
        super(values, label);
    }
}
