/*
 * Styles a text view as an underlined, text-only button. It uses the theme's button text
 * appearance and gives text and compound drawables one state list: primary when enabled,
 * half-transparent primary when pressed, and a disabled colour otherwise. All setup happens once
 * in init, and attrs is passed only to the superclass.
 */
package com.evvinex.caredroid.careapp.ui.components.buttons

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.UiThread
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils
import androidx.transition.convertAttrResToColorRes
import androidx.transition.convertAttrResToThemeRes
import androidx.transition.getPx
import com.evvinex.caredroid.careapp.ui.components.R

@UiThread
class TertiaryButton @JvmOverloads constructor (
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val textAppearanceStyle = context.convertAttrResToThemeRes(R.attr.textAppearanceButton)

        setTextAppearance(textAppearanceStyle)

        compoundDrawablePadding = getPx(8)

        val colorPrimary = context.convertAttrResToColorRes(R.attr.colorPrimary)
        val colorOnSurfaceDisabled = context.convertAttrResToColorRes(R.attr.colorOnDisabled)

        // An alpha of 128 out of 255 gives the pressed colour about half opacity.
        val colorPrimaryAlpha = ColorUtils.setAlphaComponent(colorPrimary, 128)

        // The first matching row wins, so pressed is checked before enabled.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = intArrayOf(
            colorPrimaryAlpha,
            colorPrimary,
            colorOnSurfaceDisabled
        )

        val lightColorStateList = ColorStateList(states, colors)

        setTextColor(lightColorStateList)
        compoundDrawableTintList = lightColorStateList

        // Drops the theme's default button background so only the text and icon are visible.
        background = null
        setBackgroundResource(android.R.color.transparent)

        // Keeps the existing paint flags and adds underlining.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
