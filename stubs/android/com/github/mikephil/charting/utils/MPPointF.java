package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's MPPointF (the library is not served here): a point of two floats.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(final float x, final float y) {
        return new MPPointF(x, y);
    }
}
