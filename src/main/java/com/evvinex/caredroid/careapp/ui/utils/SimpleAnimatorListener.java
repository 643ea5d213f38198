/*
 * Because every callback is a no-op, an Animator given an instance through addListener has its
 * start, end, cancel and repeat events ignored unless a subclass overrides them; a cancelled
 * ValueAnimator also calls onAnimationEnd, so a subclass overriding both sees both.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.animation.Animator;

import androidx.annotation.Nullable;

/**
 * Implements the {@link Animator.AnimatorListener} interface with empty methods, so a listener
 * overrides only the events it needs. The animator is marked nullable so that Kotlin listeners
 * may take it as Animator?.
 */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(@Nullable Animator animation) {
        // Do nothing
    }

    @Override
    public void onAnimationEnd(@Nullable Animator animation) {
        // Do nothing
    }

    @Override
    public void onAnimationCancel(@Nullable Animator animation) {
        // Do nothing
    }

    @Override
    public void onAnimationRepeat(@Nullable Animator animation) {
        // Do nothing
    }
}
