/*
 * Inflates the streak stats layout straight into the card's custom content root and shows the
 * streak on that StreakStatsView. Only a StreakAvailable state updates the view. Any other state
 * leaves what was drawn before.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.transition.inflate

import com.evvinex.caredroid.careapp.ui.view.StreakStatsView
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.walmart.caredroid.R

class NewBestAdherenceStreakViewDelegate(lifecycleOwner: LifecycleOwner, rootView: ViewGroup)
    : BaseViewDelegate(lifecycleOwner, rootView) {

    private val streakView: StreakStatsView

    init {
        // Passing true attaches the layout to rootView, so findViewById can find the stats view
        // below.
        context.inflate<android.view.View>(R.layout.card_adherence_schedule_streak_stats, rootView, true)
        streakView = findViewById<StreakStatsView>(R.id.adherence_streak_stats)
    }

    override fun renderViewState(state: ViewState) {
        if (state is NewBestAdherenceStreakViewState.StreakAvailable) {
            streakView.setStreak(state.streak)
        }
    }
}
