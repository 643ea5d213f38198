/*
 * ChipGroup subclass adding no behavior; each constructor forwards its context, attributes and
 * default style straight to ChipGroup.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.ChipGroup

class ChipGroupExt : ChipGroup {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
