/*
 * Wraps one shared cubic Bezier PathInterpolator with control points (0.4, 0) and (0.2, 1). Every
 * instance delegates to that shared object.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public class MaterialInterpolator implements Interpolator {

    public static Interpolator sInstance;

    public MaterialInterpolator() {
        // Only the first constructor call creates the shared interpolator; later instances reuse
        // it.
        if (sInstance == null) {
            sInstance = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
        }
    }

    @Override
    public float getInterpolation(float input) {
        return sInstance.getInterpolation(input);
    }
}
