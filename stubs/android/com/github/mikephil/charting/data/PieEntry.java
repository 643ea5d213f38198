package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieEntry (the library is not served here): one slice value.
 */
public class PieEntry extends Entry {

    public PieEntry(final float value, final Object data) {
        super(0f, value, data);
    }

    public float getValue() {
        return getY();
    }
}
