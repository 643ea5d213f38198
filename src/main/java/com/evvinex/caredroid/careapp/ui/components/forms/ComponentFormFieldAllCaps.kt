/*
 * Form field that differs from the base only by its layout resource, so any all-caps behaviour has
 * to come from that layout.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Component form field that can input entire word into all caps.
 */
class ComponentFormFieldAllCaps : BaseComponentFormField {

    /**
     * Read during construction, before the layout is inflated.
     */
    override fun getLayoutRes(): Int = R.layout.component_form_field_all_caps

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
