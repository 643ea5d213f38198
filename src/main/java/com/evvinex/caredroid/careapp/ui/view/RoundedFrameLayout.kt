/*
 * Clips its own drawing and its children to a rectangle with equally rounded corners, rebuilding
 * the clip path from the current size on every draw.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

class RoundedFrameLayout : FrameLayout {

    /**
     * The rounded corners radius in pixels
     */
    var cornerRadius: Float = 0.0f
        set(value) {
            field = value
            invalidate()
        }

    private val tempRect: RectF = RectF()
    private val path: Path = Path()

    constructor(context: Context) : super(context) {
        // As a ViewGroup, FrameLayout skips onDraw by default; without this call the clip would
        // never be set.
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs) {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        tempRect.set(0.0f, 0.0f, width.toFloat(), height.toFloat())
        // The eight values are x and y radii for the four corners, so all corners share
        // cornerRadius; a value of 0 gives square corners.
        path.addRoundRect(tempRect, floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius), Path.Direction.CW)
        canvas.clipPath(path)
    }
}
