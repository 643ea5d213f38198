/*
 * Added to the icon's scale animator in OverlayFadeInListener next to IconShowListener, with the
 * same view, timing and interpolator; every callback has an empty body, so the icon stays as the
 * animation sets it.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.view.View
import android.view.animation.Interpolator

class IconIdleListener(
        private val icon: View,
        private val fadeInDuration: Long,
        private val fadeDelayBase: Long,
        private val interpolator: Interpolator) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
