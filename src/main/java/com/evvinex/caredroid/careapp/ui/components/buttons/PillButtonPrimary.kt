package com.evvinex.caredroid.careapp.ui.components.buttons

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Pill Button primary version.
 * It can be drawn as an outline only
 * with the "pillButtonColorContourOnly" attribute.
 */
class PillButtonPrimary @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.pillButtonPrimaryStyle
) : PillButton(context, attrs, R.attr.pillButtonPrimaryStyle)
