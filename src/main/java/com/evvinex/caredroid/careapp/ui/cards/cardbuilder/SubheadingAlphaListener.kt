/*
 * Drives the overlay subheading's fade: each update sets its alpha to the animator's elapsed
 * fraction, rising from 0 to 1.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.ValueAnimator
import android.view.View

class SubheadingAlphaListener(
    private val subheading: View,
    private val fadeInDuration: Long,
    private val fadeDelayBase: Long
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        subheading.alpha = animation.animatedFraction
    }
}
