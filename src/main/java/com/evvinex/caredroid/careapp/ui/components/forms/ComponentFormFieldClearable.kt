package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Standard text input with clear button.
 * Pressing on the clear icon will clear the field's text.
 */
class ComponentFormFieldClearable : BaseComponentFormField {

    override fun getLayoutRes(): Int = R.layout.component_form_field_clearable

    constructor(context: Context) : super(context) {
        // Set in every constructor so the clear icon exists however the view is created, including
        // from XML.
        endIconMode = END_ICON_CLEAR_TEXT
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        endIconMode = END_ICON_CLEAR_TEXT
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        endIconMode = END_ICON_CLEAR_TEXT
    }

}
