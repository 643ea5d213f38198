/*
 * Image view whose picture is a BadgeDrawable built anew on each call: a number badge from
 * setCount, a text badge from setLabel, or no image when there is nothing to show.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.transition.isPresent

class BadgeView : AppCompatImageView {

    //region init
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context) : super(context)
    //endregion

    //region image drawable
    fun setCount(count: Int) {
        // Any count of zero or below, e.g. 0 or -3, clears the image instead of drawing a badge.
        val drawable = if (count > 0) {
            BadgeDrawable {
                // counter badge
                badgeType = BadgeDrawable.TYPE_NUMBER
                number = count
            }
        } else null
        setImageDrawable(drawable)
    }

    fun setLabel(label: String?) {
        // When isPresent() is false for the label, the image is cleared.
        val drawable = if (label.isPresent()) {
            BadgeDrawable {
                // label badge
                badgeType = BadgeDrawable.TYPE_TEXT
                labelText = label
            }
        } else null
        setImageDrawable(drawable)
    }

    fun setBadge(badge: Badge?) {
        // A null badge clears the image directly.
        if (badge == null) {
            setImageDrawable(null)
        } else when (badge) {
            is CounterBadge -> setCount(0)
            is LabelBadge -> setLabel(null)
        }
    }
    //endregion
}
