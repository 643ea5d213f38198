/*
 * Form field that only supplies its city layout resource; everything else, including the maxLength
 * and imeOptions handling from XML, is inherited from BaseComponentFormField.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.careapp.ui.components.R

class ComponentFormFieldCity : BaseComponentFormField {

    override fun getLayoutRes(): Int = R.layout.component_form_field_city

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
