package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import androidx.transition.ViewGroupUtilsApi14
import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

object ReminderPromotionSharedPref : ManagedSharedPreferences("reminder_promotion_preferences") {

    private const val REMINDERS_ADDED = "reminders_added"

    private const val PROMOTION_DISMISSED = "promotion_dismissed"

    /**
     * Drops the medication from both the added and dismissed sets, so it no longer counts in
     * either. Removing an id that is absent leaves the sets as they were.
     */
    fun removeNonEligibleMed(medicationId: String) {
        ViewGroupUtilsApi14.removeFromStringSet(prefs, REMINDERS_ADDED, medicationId)
        ViewGroupUtilsApi14.removeFromStringSet(prefs, PROMOTION_DISMISSED, medicationId)
    }
}
