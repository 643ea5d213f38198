/*
 * Vertical list with one PollResultView per poll option, rebuilt on each setPollResult call: every
 * row gets a title, a color marking whether the option is among the given ids, and a percent of
 * voters, set only after all rows are added.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.transition.getCompatColor
import androidx.transition.getPx
import com.evvinex.caredroid.careapp.model.community.Poll
import com.walmart.caredroid.R

/**
 * Shows the results of a poll, one progress row per option.
 */
class PollResultViewGroup : LinearLayout {

    //region init
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }
    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
    }
    //endregion

    //region external interface
    fun setPollResult(poll: Poll, optionIds: List<String> = emptyList(), animateProgress: Boolean = false) {
        // Drops rows from any previous poll, so calls replace rather than append.
        removeAllViews()

        val resultProgressMap = poll.options.map {
            val pollResultView = PollResultView(context)
            // Options whose id is in optionIds use the primary color, the rest the variant.
            val progressColor = if (optionIds.contains(it.id)) selectedProgressColor else unselectedProgressColor
            pollResultView.setProgressColor(progressColor)

            @Suppress("MagicNumber")
            val margins = getPx(8)
            pollResultView.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .apply { setMargins(margins, margins, margins, margins) }

            // Share of voters as a whole percent, truncated: 3 votes of 8 voters gives 37.5,
            // stored as 37.
            val progress = (it.votes.toFloat() / poll.voters.toFloat() * 100).toInt()
            pollResultView.setTitle(it.html)

            addView(pollResultView)
            pollResultView to progress
        }

        // Progress, optionally animated, is applied only after every row is in the layout.
        resultProgressMap.forEach {
            it.first.setProgress(it.second, animateProgress)
        }
    }
    //endregion

    //region properties
    val selectedProgressColor = context.getCompatColor(R.color.color_primary)
    val unselectedProgressColor = context.getCompatColor(R.color.color_primary_variant)
    //endregion
}
