/*
 * Renders the streak card from AdherenceStreakCardData and wires up its refresh button. On a click
 * while online, it shows LOADING at once and sends RefreshStreaksClicked to the presenter. While
 * offline, it shows a toast and sends nothing. The presenter's next config then sets the final
 * refresh state.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import android.view.View
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView
import com.evvinex.caredroid.networksupport.NetworkController
import com.walmart.caredroid.R

class AdherenceStreakViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : SimpleCardViewDelegate(lifecycleOwner, rootView, R.layout.card_adherence_schedule_streak_stats) {

    private lateinit var streakStatsView: StreakStatsView

    /**
     * Runs on every render, so the view lookup and the click listener are set again each time.
     */
    override fun onCardRendered(cardItem: CardViewItem) {
        streakStatsView = findViewById(R.id.adherence_streak_stats)
        streakStatsView.setOnRefreshClickListener {
            if (NetworkController.getInstance().isOnline()) {
                streakStatsView.showRefreshButton(StreakStatsView.RefreshState.LOADING)
                pushEvent(AdherenceStreakViewEvent.RefreshStreaksClicked(cardItem.cardConfig))
            } else {
                Toast.makeText(context, R.string.error_check_internet, Toast.LENGTH_LONG).show()
            }
        }
        cardItem.cardConfig.data.let {
            // Throws ClassCastException if the config carries any other data type.
            it as AdherenceStreakCardData
            // After setStreak, which resets the children's visibility to the layout's.
            streakStatsView.setStreak(it.streak)
            streakStatsView.showRefreshButton(it.refreshState)
        }
    }
}
