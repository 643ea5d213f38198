/*
 * Builds two static animators for card layout changes, once, when the companion object is first
 * initialized: a 100 ms decelerating animator over a view's edges and scroll offsets, and a copy
 * of it.
 */
package com.evvinex.caredroid.careapp.ui.common.cards

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.DecelerateInterpolator

/**
 * Layout change animators for cards
 */
abstract class CardLayoutTransition private constructor() {
  companion object {
    // duration in milliseconds
    private val animationDuration: Long = 100
    private val animationStartDelay: Long = 0

    val defaultChange: ObjectAnimator
    val disappearingChange: ObjectAnimator

    init {
      // The target is null, and each of the six int properties runs from 0 to 1.
      defaultChange = ObjectAnimator.ofPropertyValuesHolder(null as Any?,
                              PropertyValuesHolder.ofInt("left", 0, 1),
                              PropertyValuesHolder.ofInt("top", 0, 1),
                              PropertyValuesHolder.ofInt("right", 0, 1),
                              PropertyValuesHolder.ofInt("bottom", 0, 1),
                              PropertyValuesHolder.ofInt("scrollX", 0, 1),
                              PropertyValuesHolder.ofInt("scrollY", 0, 1))
      defaultChange.duration = animationDuration
      defaultChange.startDelay = animationStartDelay
      defaultChange.interpolator = DecelerateInterpolator()

      // Cloning happens after setup, so the copy keeps the same duration, delay and interpolator
      // but is a separate animator.
      disappearingChange = defaultChange.clone()
    }
  }
}
