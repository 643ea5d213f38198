/*
 * Single-line text field whose only override is getLayoutRes. Each constructor forwards unchanged
 * to BaseComponentFormField, so it can be made in code or inflated from XML, with or without a
 * style attribute.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * One line of free text, capitalised by sentence; behaviour comes from the inflated layout.
 */
class ComponentFormFieldSingleLineSentence : BaseComponentFormField {

    override fun getLayoutRes(): Int = R.layout.component_form_field_single_line_sentence

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
