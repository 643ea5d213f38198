package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for MPAndroidChart's LimitLine (the library is not served here): a horizontal reference
 * line at one value.
 */
public class LimitLine extends ComponentBase {

    private final float mLimit;
    private float mLineWidth = 2f;
    private int mLineColor = Color.rgb(237, 91, 91);
    private float[] mDashIntervals;

    public LimitLine(final float limit) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(final float width) {
        mLineWidth = width;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineColor(final int color) {
        mLineColor = color;
    }

    public void enableDashedLine(final float lineLength, final float spaceLength, final float phase) {
        // The phase is ignored here; the library passes it to its dash effect.
        mDashIntervals = new float[]{lineLength, spaceLength};
    }

    public float[] getDashIntervals() {
        return mDashIntervals;
    }
}
