package com.evvinex.caredroid.careapp.ui.cards.preferences

import android.content.Context
import android.content.SharedPreferences
import com.evvinex.caredroid.CareDroidAuthorities
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackerCardDismissEvent
import com.evvinex.caredroid.ktx.toEpochDay
import org.joda.time.LocalDate

/**
 * Read-only helpers over the shared "cards_preferences" store; every lookup defaults to false when
 * no value has been written.
 */
object CardsPreferences {

    @JvmField
    val cardsPreferences: SharedPreferences =
            ContextHolder.application.getSharedPreferences(CareDroidAuthorities.createPrefsConst("cards_preferences"),
                    Context.MODE_PRIVATE)!!


    /**
     * Whether the adherence streak card was last left expanded; collapsed until the user opens it.
     */
    var adherenceStreakExpansion: Boolean
        get() = cardsPreferences.getBoolean("cards_adherence_streak_expansion", false)
        set(value) = cardsPreferences.edit().putBoolean("cards_adherence_streak_expansion", value).apply()

    @JvmStatic
    fun cardsConditionsFinished(localId: Long): Boolean {
        with(cardsPreferences) {
            // The flag is scoped per local id, so each person has their own state.
            return getBoolean("cardsConditionsFinished_$localId", false)
        }
    }

    /**
     * Marks the conditions card as finished for this local id, under the key
     * [cardsConditionsFinished] reads.
     */
    @JvmStatic
    fun setCardsConditionsFinished(localId: Long) {
        cardsPreferences.edit().putBoolean("cardsConditionsFinished_$localId", true).apply()
    }

    /**
     * Whether the active adherence streak card was dismissed on [date] for this person id.
     */
    @JvmStatic
    fun wasDisplayed(personId: String, date: LocalDate): Boolean {
        // Epoch day 0 is the default, which never equals a current day.
        return cardsPreferences.getInt("cards_active_adherence_streak_date_$personId", 0) == date.toEpochDay()
    }

    /**
     * Records that the active adherence streak card was dismissed on [date] for this person id.
     */
    @JvmStatic
    fun displayedCard(personId: String, date: LocalDate) {
        cardsPreferences.edit().putInt("cards_active_adherence_streak_date_$personId", date.toEpochDay()).apply()
    }

    /**
     * Records the day the new best adherence streak card was dismissed for this person id, under
     * the key the card reads.
     */
    @JvmStatic
    fun setNewBestAdherenceStreak(personId: String, date: LocalDate) {
        cardsPreferences.edit().putInt("cards_new_best_adherence_streak_date_$personId", date.toEpochDay()).apply()
    }

    /**
     * The epoch day the recover adherence streak card was dismissed for this person id, 0 when it
     * never was.
     */
    @JvmStatic
    fun getEpochDayWhenRecoverAdherenceStreakIsDisplayedForPersonId(personId: String): Int {
        return cardsPreferences.getInt("cards_recover_adherence_streak_date_$personId", 0)
    }

    @JvmStatic
    fun setEpochDayWhenRecoverAdherenceStreakIsDisplayedForPersonId(personId: String, date: LocalDate) {
        cardsPreferences.edit().putInt("cards_recover_adherence_streak_date_$personId", date.toEpochDay()).apply()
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
