package com.evvinex.caredroid.careapp.ui.components.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Pill Button transparent version.
 */
class PillButtonTransparent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.pillButtonTransparentStyle
) : PillButton(context, attrs, R.attr.pillButtonTransparentStyle)
