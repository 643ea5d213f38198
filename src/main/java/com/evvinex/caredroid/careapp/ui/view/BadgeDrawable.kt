/*
 * Keeps its look in public vars and copies them into the two paints in updatePaints at the start
 * of every size query and draw, so a property change shows the next time the drawable is measured
 * or drawn; the setters themselves don't invalidate. The pill's size comes from the font metrics
 * and the text width, and draw centres the text in whatever bounds the holder sets.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.TypedValue

/**
 * Drawable for a badge: a filled pill with a counter ([badgeType] 1, shows [number]) or a text
 * label ([badgeType] 2, shows [labelText]) centred on it. Configured by the block given on creation.
 */
class BadgeDrawable(init: BadgeDrawable.() -> Unit) : Drawable() {

    /**
     * Any value other than TYPE_NUMBER shows labelText.
     */
    var badgeType = TYPE_NUMBER
    var number = 0
    var labelText: String? = null
    var badgeColor = Color.parseColor("#E53935")
    var textColor = Color.WHITE
    /**
     * Text size and padding are pixel values taken from the system display metrics when the
     * drawable is created.
     */
    var textSize = sp(11f)
    var padding = dp(5f)

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()

    /**
     * Must stay after the property declarations: Kotlin runs initializers in order, so the block's
     * values override the defaults instead of being reset by them.
     */
    init {
        init()
    }

    /** The text drawn on the badge: the number for a counter, the label otherwise. */
    private val text: String
        get() = if (badgeType == TYPE_NUMBER) number.toString() else labelText ?: ""

    private fun updatePaints() {
        backgroundPaint.color = badgeColor
        textPaint.color = textColor
        textPaint.textSize = textSize
    }

    override fun getIntrinsicHeight(): Int {
        updatePaints()
        val metrics = textPaint.fontMetrics
        // Text height plus padding, e.g. ascent -20, descent 5 and padding 10 give 35; the
        // fractional part is dropped.
        return (metrics.descent - metrics.ascent + padding).toInt()
    }

    /**
     * Example: text 12 px wide with padding 10 gives 32, which is raised to a height of 35 so the
     * badge is a circle; text 36 px wide gives a 56 px pill.
     */
    override fun getIntrinsicWidth(): Int {
        updatePaints()
        // A counter stays at least round: never narrower than it is high.
        return maxOf((textPaint.measureText(text) + 2 * padding).toInt(), intrinsicHeight)
    }

    override fun draw(canvas: Canvas) {
        updatePaints()
        val b = bounds
        rect.set(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat())
        // A corner radius of half the height makes both ends fully round.
        val radius = rect.height() / 2
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint)
        val metrics = textPaint.fontMetrics
        // Ascent is negative, so this moves the baseline down to centre the text's height on the
        // pill, e.g. centre 17.5, ascent -20 and descent 5 give 25.
        val baseline = rect.centerY() - (metrics.ascent + metrics.descent) / 2
        canvas.drawText(text, rect.centerX(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        backgroundPaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        backgroundPaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Translucent because the corners outside the pill stay transparent, so the drawable never
     * fully covers its bounds.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        const val TYPE_NUMBER = 1
        const val TYPE_TEXT = 2

        /**
         * Uses the system resources, so no Context is needed and values follow the system display
         * metrics.
         */
        private fun dp(value: Float) =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics)

        private fun sp(value: Float) =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().displayMetrics)
    }
}
