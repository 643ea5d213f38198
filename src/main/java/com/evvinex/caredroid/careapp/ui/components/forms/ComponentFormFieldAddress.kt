/*
 * Form field whose only addition is its own address layout; padding, XML attribute handling and
 * the text helpers all come from BaseComponentFormField.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.careapp.ui.components.R

class ComponentFormFieldAddress : BaseComponentFormField {

    override fun getLayoutRes(): Int = R.layout.component_form_field_address

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
