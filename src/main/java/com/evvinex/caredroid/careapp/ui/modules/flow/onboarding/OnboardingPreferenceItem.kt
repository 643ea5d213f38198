/*
 * Describes one onboarding preference row by its resource ids, plus sub-image drawable ids and an
 * untyped payload. Resource ids default to zero.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class OnboardingPreferenceItem @JvmOverloads constructor(
    @StringRes val title: Int = 0,
    @StringRes val description: Int = 0,
    @DrawableRes val image: Int = 0,
    val subImages: IntArray = intArrayOf(),
    val args: Any? = null
)
