package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import android.content.SharedPreferences
import androidx.transition.appendStringSet
import androidx.transition.removeFromStringSet
import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

object ReminderPromotionSharedPref : ManagedSharedPreferences("reminder_promotion_preferences") {

    private const val REMINDERS_ADDED = "reminders_added"

    private const val PROMOTION_DISMISSED = "promotion_dismissed"

    /**
     * Drops the medication from both the added and dismissed sets, so it no longer counts in
     * either. Removing an id that is absent leaves the sets as they were.
     */
    fun removeNonEligibleMed(medicationId: String) {
        prefs.removeFromStringSet(REMINDERS_ADDED, medicationId)
        prefs.removeFromStringSet(PROMOTION_DISMISSED, medicationId)
    }

    /** Adds the medication to the set of medications whose reminders were added. */
    fun addMedId(medicationId: String) {
        prefs.appendStringSet(REMINDERS_ADDED, medicationId)
    }

    /** Adds the medication to the set of medications whose promotion was dismissed. */
    fun dismissMedId(medicationId: String) {
        prefs.appendStringSet(PROMOTION_DISMISSED, medicationId)
    }

    /** Drops the medication from the set of medications whose reminders were added. */
    fun removeRemindersAdded(medicationId: String) {
        prefs.removeFromStringSet(REMINDERS_ADDED, medicationId)
    }

    /** Drops the medication from the set of medications whose promotion was dismissed. */
    fun removePromotionDimissed(medicationId: String) {
        prefs.removeFromStringSet(PROMOTION_DISMISSED, medicationId)
    }
}

/**
 * The union of the string sets stored under [keys]; a key with no set adds nothing.
 */
fun SharedPreferences.getCombinedStringSet(vararg keys: String): Set<String> =
    keys.flatMapTo(mutableSetOf()) { getStringSet(it, emptySet()) ?: emptySet() }
