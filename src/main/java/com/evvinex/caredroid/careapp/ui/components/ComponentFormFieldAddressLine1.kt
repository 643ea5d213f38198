/*
 * Provides a form field for the first address line, built on the shared form field base with the
 * autocomplete input style attribute and its own layout.
 */
package com.evvinex.caredroid.careapp.ui.components

import android.content.Context
import android.util.AttributeSet

import com.evvinex.caredroid.careapp.ui.components.forms.BaseComponentFormField
import com.evvinex.caredroid.careapp.ui.view.AddressEditText
import com.walmart.caredroid.R

class ComponentFormFieldAddressLine1 : BaseComponentFormField {
    lateinit var addressEditText: AddressEditText

    /**
     * After the base class has set up the field, each constructor calls init to expose the field's
     * edit text as an AddressEditText.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        com.walmart.caredroid.R.attr.componentAutoCompleteTextInputStyle
    ) {
        init()
    }

    /**
     * The incoming defStyleAttr is not forwarded, so this constructor builds the same field as the
     * two-argument one.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        com.walmart.caredroid.R.attr.componentAutoCompleteTextInputStyle
    ) {
        init()
    }

    fun init() {
        // The layout returned by getLayoutRes must supply an AddressEditText here, otherwise this
        // cast throws ClassCastException.
        addressEditText = editText as AddressEditText
    }

    override fun getLayoutRes() = com.walmart.caredroid.R.layout.component_form_field_address_line_1
}
