package com.evvinex.caredroid.careapp.ui.view;

import android.animation.ValueAnimator;

/**
 * Fills an AvatarProgressCircleView's ring as its animator runs: the animated value (0 to 1)
 * scales the target progress.
 */
public class AvatarProgressCircleView$1 implements ValueAnimator.AnimatorUpdateListener {

    public final AvatarProgressCircleView mView;
    public final float                    mTarget;

    public AvatarProgressCircleView$1(AvatarProgressCircleView view, float target) {
        mView = view;
        mTarget = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mView.setProgress(mTarget * (Float) animation.getAnimatedValue());
    }
}
