/*
 * Web address field whose one override is its layout id. The constructors forward their arguments
 * unchanged to BaseComponentFormField, matching the View constructors used from code and from XML.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Input of a web address; the URI input type comes from the inflated layout.
 */
class ComponentFormFieldUrl : BaseComponentFormField {

    override fun getLayoutRes(): Int = R.layout.component_form_field_url

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
