package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import androidx.annotation.ArrayRes
import com.evvinex.caredroid.careapp.ui.components.R
import com.evvinex.caredroid.careapp.ui.components.common.BoldArrayAdapter

/**
 * Autocomplete text box component.
 */
open class ComponentFormFieldAutocomplete : BaseComponentFormField {

    override fun getLayoutRes(): Int = R.layout.component_form_field_autocomplete

    constructor(context: Context) : super(context)

    /**
     * The defStyleAttr argument is ignored; the autocomplete style attribute is always used
     * instead.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, R.attr.componentAutoCompleteTextInputStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, R.attr.componentAutoCompleteTextInputStyle)

    /**
     * Sets array of strings as an autocomplete values.
     *
     * @param itemsRes Resource id referencing to the array of strings.
     */
    fun setItems(@ArrayRes itemsRes: Int) {
        setItems(context.resources.getStringArray(itemsRes).toList())
    }

    fun setItems(items: Collection<String>) {
        // Does nothing if the inflated EditText is not an AutoCompleteTextView.
        val adapter = BoldArrayAdapter<String>(context, R.layout.component_form_field_spinner_list_item, items)
        (editText as? AutoCompleteTextView)?.setAdapter(adapter)
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        (editText as? AutoCompleteTextView)?.onItemClickListener = onItemClickListener
    }

    /**
     * Routed through the unfiltered setter so programmatic text does not open the suggestion
     * dropdown.
     */
    override fun setText(sequence: CharSequence?) {
        setTextUnfiltered(sequence)
    }

    /**
     * Sets passed text on this view without triggering any filters.
     *
     * @param sequence Text
     */
    fun setTextUnfiltered(sequence: CharSequence?) {
        (editText as? AutoCompleteTextView)?.setText(sequence, false)
    }

}
