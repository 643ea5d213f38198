/*
 * An animator calls getInterpolation each frame with the elapsed fraction as input and applies the
 * returned value to its range.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Interpolator;

/**
 * Goes out to 1 and back to 0 twice, the second bounce lower than the first: an animator from 0
 * to d with this interpolator nudges a view by d and lets it fall back, then nudges it by half
 * of d. Ends at 0.
 */
public class DoubleBounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Both arches are 0 at input 0.6, so the curve has no jump there; the peaks are 1 at input
        // 0.3 and 0.5 at input 0.8.
        if (input < 0.6f) {
            // First bounce: a sine arch over the first 60% of the time.
            return (float) Math.sin(Math.PI * input / 0.6f);
        }
        // Second bounce: half as high over the rest.
        return 0.5f * (float) Math.sin(Math.PI * (input - 0.6f) / 0.4f);
    }
}
