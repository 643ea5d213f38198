package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.transition.inflate
import com.walmart.caredroid.R

/**
 * Progress bar whose filled part is set by a percent guideline.
 */
class ProgressIndicatorView : ConstraintLayout {

    //region init
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    /**
     * This init block sits before the guideline property, so the layout is inflated before
     * findViewById runs.
     */
    init {
        // Inflate before the guideline lookup below
        context.inflate<android.view.View>(R.layout.view_progress_indicator, this, true)
    }
    //endregion

    //region private field
    private val percentGuideline = findViewById<Guideline>(R.id.view_progress_indicator_percent_guideline)
    //endregion

    //region external interface
    fun setProgress(percent: Float) {
        // The guideline percent is a fraction of the width: 0.25f fills a quarter.
        percentGuideline.setGuidelinePercent(percent)
    }
    //endregion
}
