/*
 * Once the circular reveal ends, fades and scales in the overlay's parts as one AnimatorSet and
 * hands the set's end to OverlaySetEndListener, which moves on to the next overlay or finishes.
 * The three animators run together but are staggered by start delay: subheading fade 0–400 ms,
 * headline fade 200–600 ms, icon scale 400–800 ms.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.animation.OvershootInterpolator

class OverlayFadeInListener(
    val reveal: RevealRunnable
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    /**
     * Android's Animator calls onAnimationEnd after a cancel too, so this fade-in also runs when
     * the reveal is cancelled.
     */
    override fun onAnimationEnd(animation: Animator) {
        val animators = arrayOfNulls<Animator>(3)
        animators[0] = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            setTarget(this)
            duration = 400L
            startDelay = 0L
            addUpdateListener(SubheadingAlphaListener(reveal.subheading, 400L, 0L))
            addListener(SubheadingShowListener(reveal.subheading, 400L, 0L))
            addListener(SubheadingIdleListener(reveal.subheading, 400L, 0L))
        }
        animators[1] = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            setTarget(this)
            duration = 400L
            startDelay = 200L
            addUpdateListener(HeadlineAlphaListener(reveal.headline, 400L, 200L))
            addListener(HeadlineShowListener(reveal.headline, 400L, 200L))
            addListener(HeadlineIdleListener(reveal.headline, 400L, 200L))
        }
        // A tension of 4.0 makes the icon's scale pass beyond 1 and settle back, so it pops in
        // rather than simply growing.
        val interpolator = OvershootInterpolator(4.0f)
        animators[2] = ObjectAnimator.ofPropertyValuesHolder(reveal.icon,
            PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
            PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f)).apply {
            duration = 400L
            startDelay = 400L
            setInterpolator(interpolator)
            addListener(IconShowListener(reveal.icon, 400L, 400L, interpolator))
            addListener(IconIdleListener(reveal.icon, 400L, 400L, interpolator))
        }
        AnimatorSet().apply {
            // The end listener keeps this listener so it can reach the RevealRunnable's item,
            // overlay index, prompt duration and callback.
            addListener(OverlaySetEndListener(this, reveal.promptDuration, this@OverlayFadeInListener))
            playTogether(*animators)
            start()
        }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
