/*
 * Shows a SeekBar above a row with one label at each end, and shifts the SeekBar's zero-based
 * range by mMin so that callers read and write values from mMin up to the maximum. The SeekBar
 * always runs from 0 to max minus mMin. getMax and getProgress add mMin back, and setProgress and
 * setMin subtract it.
 */
package com.evvinex.caredroid.careapp.ui.components.forms

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * Slider choosing a whole number from min to max, with labels under its two ends.
 */
class ComponentSlider : LinearLayout {

    val seekBar: SeekBar

    /**
     * Label under the start of the slider.
     */
    val start: TextView

    /**
     * Label under the end of the slider.
     */
    val end: TextView

    /**
     * The offset added to the SeekBar's range: with mMin 5 and a SeekBar max of 10, the slider
     * covers 5 to 15.
     */
    var mMin = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        seekBar = SeekBar(context)
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val labels = FrameLayout(context)
        start = TextView(context)
        end = TextView(context)
        labels.addView(start, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START))
        labels.addView(end, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END))
        addView(labels, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * The chosen number keeps its value when the bounds move, within the new bounds.
     */
    fun setMin(min: Int) {
        val value = getProgress()
        val max = getMax()
        // The value and maximum are read before mMin changes, because both are computed from it.
        // For example, setMin(8) on 5..15 at 7 keeps the maximum at 15, sets the SeekBar max to 7,
        // and clamps 7 up to 8.
        mMin = min
        seekBar.max = Math.max(0, max - min)
        setProgress(value)
    }

    fun setMax(max: Int) {
        // A maximum below mMin gives a SeekBar max of 0.
        seekBar.max = Math.max(0, max - mMin)
    }

    fun getMax(): Int = mMin + seekBar.max

    fun getProgress(): Int = mMin + seekBar.progress

    /**
     * Values outside min..max are clamped.
     */
    fun setProgress(progress: Int) {
        seekBar.progress = Math.max(0, Math.min(seekBar.max, progress - mMin))
    }
}
