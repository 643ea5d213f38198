/*
 * Chip subclass adding nothing; its three constructors pass context, attributes and default style
 * straight to Chip.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.Chip

class ChipExt : Chip {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
