package com.evvinex.caredroid.careapp.ui.cards.preferences

import android.content.Context
import android.content.SharedPreferences
import com.evvinex.caredroid.CareDroidAuthorities
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackerCardDismissEvent

/**
 * Read-only helpers over the shared "cards_preferences" store; every lookup defaults to false when
 * no value has been written.
 */
object CardsPreferences {

    @JvmField
    val cardsPreferences: SharedPreferences =
            ContextHolder.application.getSharedPreferences(CareDroidAuthorities.createPrefsConst("cards_preferences"),
                    Context.MODE_PRIVATE)!!


    @JvmStatic
    fun cardsConditionsFinished(localId: Long): Boolean {
        with(cardsPreferences) {
            // The flag is scoped per local id, so each person has their own state.
            return getBoolean("cardsConditionsFinished_$localId", false)
        }
    }

    @JvmStatic
    fun recommendedTrackerCardDismissed(localId: Long, recommendedTracker: RecommendedTracker): Boolean {
        // Popular recommendations use a separate key prefix, so dismissing a popular tracker of
        // one type does not hide a non-popular one of the same type.
        if (recommendedTracker.reason.isPopular) {
            with(cardsPreferences) {
                return getBoolean("cards_recommended_tracker_popular_${localId}_${recommendedTracker.type}", false)
            }
        } else {
            with(cardsPreferences) {
                return getBoolean("cards_recommended_tracker_${localId}_${recommendedTracker.type}", false)
            }
        }
    }

    /**
     * Records the dismissal under the same key [recommendedTrackerCardDismissed] reads, then posts
     * [RecommendedTrackerCardDismissEvent] so that the cards reading it reload.
     */
    @JvmStatic
    fun dismissedRecommendedTrackerCard(localId: Long, recommendedTracker: RecommendedTracker) {
        val key = if (recommendedTracker.reason.isPopular) {
            "cards_recommended_tracker_popular_${localId}_${recommendedTracker.type}"
        } else {
            "cards_recommended_tracker_${localId}_${recommendedTracker.type}"
        }
        cardsPreferences.edit().putBoolean(key, true).apply()
        EventProvider.BUS.post(RecommendedTrackerCardDismissEvent())
    }

}
