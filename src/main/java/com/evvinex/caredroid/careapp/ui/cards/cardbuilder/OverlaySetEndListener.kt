/*
 * Decides what follows one overlay's fade-in set. After endDelay milliseconds, the prompt
 * duration, it either shows the next overlay of the same card or, for the last overlay, calls
 * promptIsOver. Together with showOverlay this forms a loop that walks the overlays from the
 * starting index to the end.
 */
package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import android.animation.Animator
import android.animation.AnimatorSet
import android.os.Handler
import androidx.core.os.postDelayed
import androidx.transition.tagId

class OverlaySetEndListener(
    private val set: AnimatorSet,
    private val endDelay: Long,
    private val fadeIn: OverlayFadeInListener
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        // A zero or negative delay skips the handler and advances inside the end callback itself.
        // Otherwise the action is posted with set.tagId as its token, so it can be removed by that
        // token before it runs.
        if (endDelay > 0) {
            // If we have an endDelay, wait for the given delay before moving on
            Handler()
                    .postDelayed(endDelay, set.tagId) {
                        // Example with 3 overlays: indexes 0 and 1 call showOverlay with the next
                        // index, while index 2 equals size - 1 and ends the prompt.
                        if (fadeIn.reveal.overlayIndex == fadeIn.reveal.item.cardConfig.overlays.size - 1) {
                            fadeIn.reveal.promptIsOver()
                        } else {
                            fadeIn.reveal.item.showOverlay(
                                    fadeIn.reveal.overlayIndex + 1,
                                    fadeIn.reveal.promptDuration,
                                    fadeIn.reveal.promptIsOver
                            )
                        }
                    }
        } else {
            // With no end delay, show next prompt right away
            if (fadeIn.reveal.overlayIndex == fadeIn.reveal.item.cardConfig.overlays.size - 1) {
                fadeIn.reveal.promptIsOver()
            } else {
                fadeIn.reveal.item.showOverlay(fadeIn.reveal.overlayIndex + 1, fadeIn.reveal.promptDuration,
                        fadeIn.reveal.promptIsOver)
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
