/*
 * Added to the subheading's fade animator in OverlayFadeInListener next to SubheadingShowListener;
 * each callback has an empty body, so it never changes the subheading.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.view.View

class SubheadingIdleListener(
    private val subheading: View,
    private val fadeInDuration: Long,
    private val fadeDelayBase: Long
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
