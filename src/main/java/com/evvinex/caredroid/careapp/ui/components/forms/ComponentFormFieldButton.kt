package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import androidx.transition.hideKeyboard
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Form field whose input does not accept typed text; focusing or clicking the input
 * triggers the click action of this view instead.
 */
class ComponentFormFieldButton : BaseComponentFormField {

    override fun getLayoutRes(): Int = R.layout.component_form_field_button

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Runs after the base constructor has inflated the layout, so editText is already present.
     */
    fun init() {
        // Disable opening the soft keyboard
        editText?.showSoftInputOnFocus = false

        // Disable suggestions
        editText?.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        // Override focus changed and click listeners in order to call
        // this view's click action instead of text input
        editText?.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // Hides any keyboard already open, since showSoftInputOnFocus only stops a new
                // one.
                context.hideKeyboard(view)
                (view as EditText).isCursorVisible = false
                // Focus and click both forward to this view's click listener, so one tap that also
                // focuses may fire it twice.
                callOnClick()
            }
        }

        editText?.setOnClickListener {
            callOnClick()
        }
    }

}
