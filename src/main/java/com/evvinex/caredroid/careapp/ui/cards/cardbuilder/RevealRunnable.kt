/*
 * Run once by the pre-draw listener that showOverlay registers, so the overlay content is measured
 * before the reveal circle is sized. The reveal animator has two listeners: one paints the reveal
 * color when it starts, and OverlayFadeInListener continues the chain when it ends, reading this
 * object's views, item, index, prompt duration and callback.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.transition.getCompatColor
import kotlin.math.hypot

/**
 * Circularly reveals the overlay content of [CardViewItem.showOverlay],
 * then fades in the parts of the overlay.
 */
class RevealRunnable(
    doOnPreDraw: View,
    private val circularReveal: View,
    private val startDelay: Long,
    private val duration: Long,
    private val revealColorRes: Int,
    val item: CardViewItem,
    val subheading: TextView,
    val headline: TextView,
    val icon: ImageView,
    val promptDuration: Long,
    val overlayIndex: Int,
    val promptIsOver: () -> Unit
) : Runnable {
    override fun run() {
        // A view detached before its first draw gets no reveal, and with it no fade-in, no next
        // overlay and no promptIsOver call.
        if (!ViewCompat.isAttachedToWindow(circularReveal)) return
        val centerX: Int = circularReveal.getMeasuredWidth() / 2
        val centerY: Int = circularReveal.getMeasuredHeight() / 2

        // The radius reaches from the center to a corner, so the final circle covers the whole
        // view. Example: 600 x 400 gives center (300, 200) and a radius of about 360.6.
        val radius: Float = hypot(centerX.toDouble(), centerY.toDouble()).toFloat()

        val revealAnim: Animator = ViewAnimationUtils.createCircularReveal(circularReveal, centerX, centerY, 0f, radius)
        revealAnim.setStartDelay(startDelay)
        revealAnim.setDuration(duration)
        revealAnim.addListener(object : Animator.AnimatorListener {
            // revealColorRes is a color resource id, resolved against the overlay view's context
            // when the reveal starts.
            override fun onAnimationStart(animation: Animator) {
                // Fill the revealed view with the reveal color
                circularReveal.setBackgroundColor(circularReveal.context.getCompatColor(revealColorRes))
            }

            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Added after the color listener; when the reveal ends it starts the staggered fade-in.
        revealAnim.addListener(OverlayFadeInListener(this))
        revealAnim.start()
    }
}
