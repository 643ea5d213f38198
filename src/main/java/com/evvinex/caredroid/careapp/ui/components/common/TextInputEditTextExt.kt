/*
 * Open subclass of TextInputEditText that only declares the three standard view constructors, each
 * passing its arguments unchanged to the parent, so it can be inflated from XML.
 */
package com.evvinex.caredroid.careapp.ui.components.common

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

open class TextInputEditTextExt : TextInputEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
