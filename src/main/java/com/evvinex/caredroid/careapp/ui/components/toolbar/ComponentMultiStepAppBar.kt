/*
 * Multi-step variant of the contextual app bar; it adds nothing and takes all behavior and the
 * fixed style attribute from its base.
 */
package com.evvinex.caredroid.careapp.ui.components.toolbar

import android.content.Context
import android.util.AttributeSet

class ComponentMultiStepAppBar : BaseComponentContextualAppBar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
