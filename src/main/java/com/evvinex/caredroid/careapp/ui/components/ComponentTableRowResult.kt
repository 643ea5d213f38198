/*
 * Shows one result row made of an icon, an HTML-formatted body and an optional date, inflated into
 * this FrameLayout with the app theme. Callers fill the row through the setters, which write
 * straight to the three child views found at construction.
 */
package com.evvinex.caredroid.careapp.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.walmart.caredroid.R

class ComponentTableRowResult @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    val iconView: ImageView
    val bodyView: TextView
    val dateView: TextView

    init {
        // Inflating with this frame as parent attaches the row layout to it, so the lookups below
        // can find the icon, body and date views.
        CareDroidTheme.from(context).inflate(R.layout.component_table_row_result, this)

        iconView = findViewById(R.id.component_table_row_result_icon)
        bodyView = findViewById(R.id.component_table_row_result_body)
        dateView = findViewById(R.id.component_table_row_result_date)
    }

    fun setDate(date: String) {
        dateView.text = date
    }

    fun setDateTimeVisibility(visible: Boolean) {
        ViewUtils.toggleVisibility(visible, dateView)
    }

    fun setIcon(@DrawableRes resId: Int) {
        // Only the drawable path tints, so an icon set by resource id keeps its own colours.
        iconView.setBackgroundResource(resId)
    }

    /**
     * A non-null drawable is tinted with the theme's primary colour before it becomes the icon
     * background, while null clears the background.
     */
    fun setIcon(drawable: Drawable?) {
        drawable?.apply {
            val careDroidTheme = CareDroidTheme.getInstance()
            setTint(careDroidTheme.colorPrimary)
        }
        iconView.background = drawable
    }

    /**
     * Html.fromHtml turns markup such as bold tags into styled spans, so plain text passes through
     * unchanged.
     */
    fun setSpannedBody(text: String) {
        bodyView.text = Html.fromHtml(text)
    }
}
