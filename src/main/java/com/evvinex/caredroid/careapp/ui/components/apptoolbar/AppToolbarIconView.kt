/*
 * Builds a toolbar icon by inflating a layout holding an image button and a badge. The setters
 * pass the icon to the button and either a text label or a numeric count to the badge.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.inflate

import com.evvinex.caredroid.careapp.ui.view.BadgeView
import com.walmart.caredroid.R

class AppToolbarIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Other classes can read the button, for example to attach click listeners, but cannot replace
     * it.
     */
    var imageButton: ImageButton
        private set
    val badge: BadgeView

    init {
        // Passing true attaches the inflated views to this layout, so the findViewById calls below
        // resolve.
        context.inflate<android.view.View>(R.layout.view_app_toolbar_icon, this, true)

        imageButton = findViewById(R.id.app_toolbar_icon_image)
        badge = findViewById(R.id.app_toolbar_icon_badge)
    }

    fun setIcon(drawable: Drawable?) {
        imageButton.setImageDrawable(drawable)
    }

    fun setBadge(label: String?) {
        badge.setLabel(label)
    }

    fun setBadge(count: Int) {
        badge.setCount(count)
    }
}
