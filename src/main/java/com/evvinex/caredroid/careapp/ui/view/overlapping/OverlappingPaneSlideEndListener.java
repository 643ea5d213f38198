/*
 * Animator listener that completes a scripted slide of an OverlappingPaneLayout's pane. When the
 * animation ends or is cancelled, it hands the stored start top and distance to the layout's
 * onSlideAnimationEnd, which places the pane and reports its rest place. It then runs the optional
 * end action, at most once per run of the animator.
 */
package com.evvinex.caredroid.careapp.ui.view.overlapping;

import android.animation.Animator;

/**
 * Ends a slide of an OverlappingPaneLayout's pane run by an animator: when the animation ends or
 * is cancelled the pane is put at its start place plus the whole distance, the layout tells its
 * callbacks where the pane rests, and then the optional end action runs.
 */
public class OverlappingPaneSlideEndListener implements Animator.AnimatorListener {

    public final OverlappingPaneLayout mLayout;
    public final int                   mDistance;
    /**
     * Duration of the slide, in ms.
     */
    public final long                  mDuration;
    public final boolean               mNotify;
    public final int                   mLeft;
    public final int                   mTop;
    public final Runnable              mEndAction;
    public boolean                     mEnded;

    public OverlappingPaneSlideEndListener(OverlappingPaneLayout layout, int distance, long duration, boolean notify,
                                           int left, int top, Runnable endAction) {
        mLayout = layout;
        mDistance = distance;
        mDuration = duration;
        mNotify = notify;
        mLeft = left;
        mTop = top;
        mEndAction = endAction;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Clearing the flag on each start lets the same listener finish again if the animator is
        // restarted.
        mEnded = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Runs once, as a cancelled animation also ends.
     */
    public void finish() {
        if (mEnded) {
            return;
        }
        mEnded = true;
        // For example, top 100 and distance -60 leave the pane's top at 40, which placePane then
        // keeps within the slide range.
        mLayout.onSlideAnimationEnd(mNotify, mTop, mDistance);
        if (mEndAction != null) {
            mEndAction.run();
        }
    }
}
