/*
 * Plain app bar that fixes its style attribute to componentViewAppBarStyle in every constructor,
 * ignoring any passed defStyleAttr, and themes its inflated content through the same attribute via
 * themeAttr.
 */
package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.evvinex.caredroid.careapp.ui.components.R

open class ComponentViewAppBar : ComponentBaseAppBar {
    constructor(context: Context) : super(context, null, R.attr.componentViewAppBarStyle)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, R.attr.componentViewAppBarStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, R.attr.componentViewAppBarStyle)
    @AttrRes override fun themeAttr(): Int = R.attr.componentViewAppBarStyle
}
