package com.evvinex.caredroid.careapp.ui.components.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Pill Button secondary version.
 */
class PillButtonSecondary @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.pillButtonSecondaryStyle
) : PillButton(context, attrs, R.attr.pillButtonSecondaryStyle)
