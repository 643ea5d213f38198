/*
 * Makes the overlay headline visible when its fade animator in OverlayFadeInListener starts, so
 * HeadlineAlphaListener's alpha updates act on a shown view; nothing happens on end, cancel or
 * repeat.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.view.View
import androidx.transition.applyVisibility

class HeadlineShowListener(
    private val headline: View,
    private val fadeInDuration: Long,
    private val fadeDelayBase: Long
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        headline.applyVisibility(true)
    }

    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
