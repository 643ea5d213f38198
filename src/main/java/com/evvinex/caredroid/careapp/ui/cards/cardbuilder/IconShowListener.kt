/*
 * Makes the overlay icon visible when its scale animator in OverlayFadeInListener starts, so the
 * icon appears as its 0-to-1 scale on both axes begins; the end, cancel and repeat callbacks do
 * nothing.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.view.View
import android.view.animation.Interpolator
import androidx.transition.applyVisibility

class IconShowListener(
    private val icon: View,
    private val fadeInDuration: Long,
    private val fadeDelayBase: Long,
    private val interpolator: Interpolator
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        icon.applyVisibility(true)
    }

    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
