/*
 * Variant of ComponentFormFieldDatePicker that only overrides showClearButton to true; its
 * constructors pass their arguments straight to the parent.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet

class ComponentFormFieldClearableDatePicker : ComponentFormFieldDatePicker {

    override var showClearButton = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
