/*
 * Shows a current streak and a best streak as two bars, each bar's length set by a guideline, plus
 * a refresh button that can be swapped for a progress spinner. The init block inflates the layout
 * and snapshots its constraints into constraintSet. Each setStreak call restores that snapshot
 * inside a delayed transition, then sets visibilities and guideline percents, so each update
 * animates from the previous state. The active bar is scaled against the best bar, or the best bar
 * against the active one, whichever is larger.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.transition.TransitionManager
import androidx.transition.applyVisibility
import androidx.transition.hide
import androidx.transition.setInvisible
import androidx.transition.show
import androidx.transition.tagId
import com.evvinex.caredroid.careapp.model.Streak
import com.walmart.caredroid.R
import kotlin.math.log
import kotlin.math.min

class StreakStatsView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * Declared above init because property initializers and init blocks run in textual order, and
     * init clones into this set.
     */
    private val constraintSet: ConstraintSet = ConstraintSet()

    init {
        inflate(context, R.layout.view_streak_stats, this)
        // The snapshot is taken right after inflation, so it holds the layout's baseline that
        // setStreak restores each time.
        constraintSet.clone(this)
    }

    /**
     * These lookups sit below init so the layout is already inflated; placed above it,
     * findViewById would return null into a non-null type and construction would fail.
     */
    private val activeGuideline: Guideline = findViewById(R.id.view_streak_stats_active_guideline)
    private val activeValue: TextView = findViewById(R.id.view_streak_stats_active_value)
    private val activeProgress: ImageView = findViewById(R.id.view_streak_stats_active_progress_bar)

    private val bestGroup: androidx.constraintlayout.widget.Group = findViewById(R.id.view_streak_stats_best_group)
    private val bestGuideline: Guideline = findViewById(R.id.view_streak_stats_best_guideline)
    private val bestValue: TextView = findViewById(R.id.view_streak_stats_best_value)
    private val bestTitle: TextView = findViewById(R.id.view_streak_stats_best_title)
    private val bestProgress: ImageView = findViewById(R.id.view_streak_stats_best_progress_bar)

    private val refresh: TextView = findViewById(R.id.view_streak_stats_refresh)
    private val refreshProgress: ProgressBar = findViewById(R.id.view_streak_stats_refresh_progress)

    /**
     * Set the refresh button click listener.
     */
    fun setOnRefreshClickListener(listener: View.OnClickListener) {
        refresh.setOnClickListener(listener)
    }

    /**
     * Set the streak to display.
     */
    fun setStreak(streak: Streak) {
        Log.d("$tagId", streak.toString())
        // An expired current streak counts as 0 for display and for bar sizing.
        val active: Int = if (streak.isCurrentExpired()) 0 else streak.current

        activeValue.text = "$active"
        bestValue.text = "${streak.best}"

        // Must come before the changes below so the transition records the current state as its
        // start.
        TransitionManager.beginDelayedTransition(this)
        // Resets all constraints and visibilities to the inflated baseline before the visibilities
        // and guidelines are set, and the delayed transition animates the change.
        constraintSet.applyTo(this)
        // The best bar and its group show only when a best streak exists.
        bestProgress.applyVisibility(streak.best != 0)
        bestGroup.applyVisibility(streak.best != 0)

        activeProgress.applyVisibility(active != 0)
        // With nothing to show, both bars sit at the minimum length of 0.11.
        if (active == 0 && streak.best == 0) {
            activeGuideline.setGuidelinePercent(0.11f)
            bestGuideline.setGuidelinePercent(0.11f)
            bestTitle.setText(R.string.module_adherence_streak_best)
        } else if (active > streak.best) {
            if (streak.best == 0) {
                // With no best yet, the active bar grows as log10(active + 1), capped at 1: active
                // 1 gives about 0.30, and active 9 or more gives the full 1.0.
                activeGuideline.setGuidelinePercent(min(log(active.toFloat() + 1f, 10f), 1f))
                bestGuideline.setGuidelinePercent(normalize(streak.best.toFloat() / active))
            } else {
                // Example: active 10, best 5 gives a full active bar and a best bar of
                // normalize(0.5) = 0.555.
                activeGuideline.setGuidelinePercent(1.0f)
                bestGuideline.setGuidelinePercent(normalize(streak.best.toFloat() / active))
            }
            bestTitle.setText(R.string.module_adherence_streak_previous_best)
        } else if (active <= streak.best) {
            bestGuideline.setGuidelinePercent(1.0f)
            activeGuideline.setGuidelinePercent(normalize(active.toFloat() / streak.best))
            bestTitle.setText(R.string.module_adherence_streak_best)
        }
    }

    /**
     * Normalize a value between 0 and 1 between percent 0.11 and 1.0.
     */
    fun normalize(value: Float): Float {
        // Maps 0..1 linearly onto 0.11..1.0, so a bar never drops below 11%: 0 gives 0.11, 0.5
        // gives 0.555, and 1 gives 1.0.
        return (value * 0.89f.toDouble() + 0.11f).toFloat()
    }

    fun showRefreshButton(state: RefreshState) {
        when (state) {
            // SHOW displays only the button, HIDE removes both, and LOADING keeps the button's
            // space while the spinner shows.
            RefreshState.SHOW -> {
                refreshProgress.hide()
                refresh.show()
            }
            RefreshState.HIDE -> {
                refreshProgress.hide()
                refresh.hide()
            }
            RefreshState.LOADING -> {
                refresh.setInvisible()
                refreshProgress.show()
            }
        }
        refresh.applyVisibility(state == RefreshState.SHOW)
        refreshProgress.applyVisibility(state == RefreshState.LOADING)

    }

    enum class RefreshState { SHOW, HIDE, LOADING }

}
