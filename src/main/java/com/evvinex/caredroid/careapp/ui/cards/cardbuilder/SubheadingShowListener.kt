/*
 * Makes the overlay subheading visible when its fade animator in OverlayFadeInListener starts, so
 * SubheadingAlphaListener's alpha updates act on a shown view; nothing happens on end, cancel or
 * repeat.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.view.View
import androidx.transition.applyVisibility

class SubheadingShowListener(
    private val subheading: View,
    private val fadeInDuration: Long,
    private val fadeDelayBase: Long
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        subheading.applyVisibility(true)
    }

    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
