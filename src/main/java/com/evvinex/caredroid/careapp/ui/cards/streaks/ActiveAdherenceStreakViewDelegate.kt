/*
 * Draws the streak card's custom body. On construction it inflates the stats layout into the given
 * root and keeps the StreakStatsView. Each StreakAvailable state hands its streak to that view.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.transition.inflate
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.walmart.caredroid.R

class ActiveAdherenceStreakViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: ViewGroup
) : BaseViewDelegate(lifecycleOwner, rootView) {

    private val streakView: StreakStatsView

    init {
        // Attaching to rootView is what lets the findViewById call below find the stats view.
        context.inflate<android.view.View>(R.layout.card_adherence_schedule_streak_stats, rootView, true)
        streakView = findViewById(R.id.adherence_streak_stats) as StreakStatsView
    }

    /**
     * Any state other than StreakAvailable leaves the view as it was.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is ActiveAdherenceStreakViewState.StreakAvailable -> {
                streakView.setStreak(state.streak)
            }
        }
    }
}
