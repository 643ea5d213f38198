/*
 * Passes each frame of a slide animation on to OverlappingPaneLayout.onSlideAnimationUpdate, along
 * with the notify flag and the start position captured in the constructor.
 */
package com.evvinex.caredroid.careapp.ui.view.overlapping;

import android.animation.ValueAnimator;

/**
 * Moves an OverlappingPaneLayout's pane with an Int animator of pixels, from the pane's place when
 * the animation started.
 */
public class OverlappingPaneSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final OverlappingPaneLayout mLayout;
    public final boolean               mNotify;
    public final int                   mLeft;
    public final int                   mTop;

    public OverlappingPaneSlideUpdateListener(OverlappingPaneLayout layout, boolean notify, int left, int top) {
        mLayout = layout;
        mNotify = notify;
        mLeft = left;
        mTop = top;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator itself is passed on, so the layout reads the current value from it; this
        // listener keeps no state per frame.
        mLayout.onSlideAnimationUpdate(mNotify, mLeft, mTop, animation);
    }
}
