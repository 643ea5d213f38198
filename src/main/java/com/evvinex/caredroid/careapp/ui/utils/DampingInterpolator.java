/*
 * An interpolator that rises fast and settles smoothly, scaled so that an input of 1 gives exactly
 * 1.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Interpolator;

public class DampingInterpolator implements Interpolator {

    public final double mFactor;
    public final double mOffset;

    public DampingInterpolator() {
        mFactor = 12d;
        mOffset = 1 - Math.sin(mFactor) / mFactor;
    }

    @Override
    public float getInterpolation(float input) {
        // With x the input, this returns (1 - sin(12x)/(12x)) / mOffset. At x = 0 that would be
        // 0/0, so 0 is returned directly. At x = 1 the top equals mOffset, so the result is 1.
        return (input == 0) ? 0 : (float) ((1 - Math.sin(mFactor * input) / (mFactor * input)) / mOffset);
    }
}
