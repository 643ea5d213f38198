/*
 * Holds a line series' line, fill, dash, circle and highlight settings as plain fields.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet (the library is not served here): a line series with
 * its line, fill, dash and circle settings.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float mLineWidth = 1f;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private boolean mDrawFilled;
    private float[] mDashIntervals;
    private boolean mDrawCircles = true;
    private float mCircleRadius = 4f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private boolean mDrawCircleHole = true;
    private int mCircleHoleColor = Color.WHITE;
    private boolean mDrawHighlightIndicators = true;

    public LineDataSet(final List<Entry> values, final String label) {
        super(values, label);
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Stores the width as given, whereas MPAndroidChart limits it and converts it from dp to
     * pixels.
     */
    public void setLineWidth(final float width) {
        mLineWidth = width;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(final int color) {
        mFillColor = color;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(final int alpha) {
        mFillAlpha = alpha;
    }

    public void setDrawFilled(final boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    /**
     * The phase is ignored and only the two lengths are kept, whereas MPAndroidChart builds a
     * DashPathEffect from the lengths and the phase.
     */
    public void enableDashedLine(final float lineLength, final float spaceLength, final float phase) {
        mDashIntervals = new float[]{lineLength, spaceLength};
    }

    public void disableDashedLine() {
        mDashIntervals = null;
    }

    @Override
    public boolean isDashedLineEnabled() {
        return mDashIntervals != null;
    }

    @Override
    public float[] getDashIntervals() {
        return mDashIntervals;
    }

    public void setDrawCircles(final boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleRadius(final float radius) {
        mCircleRadius = radius;
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(final int color) {
        mCircleColor = color;
    }

    public void setDrawCircleHole(final boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setCircleColorHole(final int color) {
        mCircleHoleColor = color;
    }

    @Override
    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }

    public void setDrawHighlightIndicators(final boolean enabled) {
        mDrawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return mDrawHighlightIndicators;
    }
}
