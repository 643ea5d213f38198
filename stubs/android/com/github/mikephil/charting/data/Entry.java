package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry (the library is not served here): one x/y point with
 * optional attached data.
 */
public class Entry {

    private float mX;
    private float mY;
    private Object mData;

    public Entry(final float x, final float y) {
        this(x, y, null);
    }

    public Entry(final float x, final float y, final Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public void setX(final float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(final float y) {
        mY = y;
    }

    public Object getData() {
        return mData;
    }

    public void setData(final Object data) {
        mData = data;
    }
}
