/*
 * Base for form fields that inflate their own layout into this TextInputLayoutExt, whose edit text
 * every method here then targets. Each constructor inflates getLayoutRes(), sets vertical padding
 * and, when attrs are given, copies maxLength and imeOptions onto the edit text. On attach, top
 * padding is trimmed once if the hint is disabled. The other methods forward to the edit text and
 * do nothing when there is none.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.transition.getPx
import com.evvinex.caredroid.careapp.ui.components.R
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import java.util.Collections

abstract class BaseComponentFormField : TextInputLayoutExt {

    constructor(context: Context) : super(context) {
        // Inflation must come before init(attrs), because init reads editText, which only exists
        // once the layout is attached to this view.
        inflate(getContext(), getLayoutRes(), this)

        val paddingVertical = resources.getDimensionPixelSize(R.dimen.component_form_field_padding_vertical)
        setPadding(0, paddingVertical, 0, paddingVertical)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), getLayoutRes(), this)

        val paddingVertical = resources.getDimensionPixelSize(R.dimen.component_form_field_padding_vertical)
        setPadding(0, paddingVertical, 0, paddingVertical)

        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), getLayoutRes(), this)

        val paddingVertical = resources.getDimensionPixelSize(R.dimen.component_form_field_padding_vertical)
        setPadding(0, paddingVertical, 0, paddingVertical)

        init(attrs)
    }

    private var hintPaddingReduced = false

    /**
     * Called from the constructors, so implementations must not rely on the subclass's own
     * properties, which are not yet initialized then.
     */
    abstract fun getLayoutRes(): Int

    fun addTextChangedListener(textWatcher: TextWatcher) {
        editText?.addTextChangedListener(textWatcher)
    }

    /**
     * Applies the maxLength and imeOptions attributes to the edit text.
     */
    @SuppressLint("ResourceType")
    fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            // Read and apply some attributes to android component
            val styleAttributes = context.obtainStyledAttributes(
                    attrs, intArrayOf(android.R.attr.maxLength, android.R.attr.imeOptions))

            // Indexes 0 and 1 follow the order of the attribute array above, and -1 means the
            // attribute was not set. For example, maxLength 10 with one existing filter yields two
            // filters, with the LengthFilter last.
            val maxLength = styleAttributes.getInt(0, -1)
            if (maxLength > -1) {
                if (editText != null) {
                    val inputFilters = arrayListOf<InputFilter>()
                    val existingInputFilters = editText!!.filters
                    if (existingInputFilters.isNotEmpty()) {
                        inputFilters.ensureCapacity(inputFilters.size + existingInputFilters.size)
                        Collections.addAll(inputFilters, *existingInputFilters)
                    }
                    inputFilters.add(InputFilter.LengthFilter(maxLength))
                    editText!!.filters = inputFilters.toTypedArray()
                }
            }

            val imeOptions = styleAttributes.getInt(1, -1)
            // Zero is a valid value here and is applied.
            if (imeOptions > -1) {
                editText?.imeOptions = imeOptions
            }

            // The TypedArray is recycled only after both values have been read.
            styleAttributes.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Reduce padding if hint is disabled
        if (!isHintEnabled && !hintPaddingReduced) {
            // Applied once, so a reattach does not remove another 16 px from the top padding.
            hintPaddingReduced = true
            // Subtracts from the current top padding, which the constructor set from the form
            // field dimension.
            setPadding(paddingLeft, paddingTop - getPx(16), paddingRight, paddingBottom)
        }
    }

    fun removeTextChangedListener(textWatcher: TextWatcher) {
        editText?.removeTextChangedListener(textWatcher)
    }

    /**
     * Replaces every filter, including the LengthFilter added by init, so a caller must add it
     * again to keep a max length.
     */
    fun setFilters(filters: Array<InputFilter>) {
        editText?.filters = filters
    }

    fun setHint(@StringRes resId: Int) {
        hint = context.getString(resId)
    }

    /**
     * Sets the input type of the edit text.
     *
     * @param inputType Input type id
     */
    fun setInputType(inputType: Int) {
        editText?.inputType = inputType
    }

    /**
     * Sets on editor action listener.
     */
    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) {
        editText?.setOnEditorActionListener(listener)
    }

}
