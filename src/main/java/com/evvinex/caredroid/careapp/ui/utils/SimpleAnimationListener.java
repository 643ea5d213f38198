/*
 * Lets a subclass implement only onAnimationEnd, the one callback left abstract here.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.view.animation.Animation;

/**
 * Implements the {@link Animation.AnimationListener} interface with empty start and repeat methods
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
        // Do nothing
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }
}
