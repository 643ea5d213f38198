/*
 * Subclasses the Material floating action button, keeping its three standard view constructors so
 * the view can be created from code or inflated from layout XML.
 */
package com.evvinex.caredroid.careapp.ui.components

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.floatingactionbutton.FloatingActionButton

class ComponentFloatingActionButton : FloatingActionButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
