/*
 * Shows one poll option as a bar with its title and percentage, inflated from a layout into this
 * frame at construction. Callers set the colour, title and share through the three setters. The
 * child views are looked up lazily on first use, after the inflation in init.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.walmart.caredroid.R
import unnamed.PollResultTextFinder

/**
 * One option of a poll's results: a bar filled to the option's share of the votes, the option's
 * title over it and the share in percent.
 */
class PollResultView : FrameLayout {

    //region init
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?) : super(context!!)

    init {
        inflate(context, R.layout.view_poll_result, this)
    }
    //endregion

    //region views
    val percentText: TextView by lazy(PollResultTextFinder(0, this))
    val titleText: TextView by lazy(PollResultTextFinder(1, this))
    val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.poll_result_progress)!! }
    //endregion

    //region external interface
    fun setProgressColor(color: Int) {
        progressBar.progressTintList = ColorStateList.valueOf(color)
    }

    /**
     * The title comes as HTML from the forum.
     */
    fun setTitle(html: String?) {
        // A null title shows as empty; trimming drops the whitespace and line breaks the HTML
        // conversion leaves at either end.
        titleText.text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
    }

    /**
     * @param progress share of the votes, 0 to 100
     * @param animate fills the bar from empty when true
     */
    fun setProgress(progress: Int, animate: Boolean) {
        percentText.text = "$progress%"
        if (animate) {
            // Resetting to 0 first makes the bar start empty before the animator's first frame.
            // For example, progress 35 shows "35%" at once while the bar fills from 0 to 35 over
            // 500 ms through its setProgress.
            progressBar.progress = 0
            @Suppress("MagicNumber")
            ObjectAnimator.ofInt(progressBar, "progress", 0, progress).setDuration(500).start()
        } else {
            progressBar.progress = progress
        }
    }
    //endregion
}
