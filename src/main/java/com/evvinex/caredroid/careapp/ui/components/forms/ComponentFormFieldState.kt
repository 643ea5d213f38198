/*
 * US state picker built on ComponentFormFieldSpinner. Each constructor first runs the parent's
 * setup, which includes any android:entries, and then replaces the items with the states, so
 * entries given in XML are discarded.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import com.evvinex.caredroid.careapp.ui.components.R

/**
 * Drop-down choice of a US state, listing R.array.us_states.
 */
class ComponentFormFieldState : ComponentFormFieldSpinner {

    constructor(context: Context) : super(context) {
        setItems(resources.getStringArray(R.array.us_states))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setItems(resources.getStringArray(R.array.us_states))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setItems(resources.getStringArray(R.array.us_states))
    }

}
