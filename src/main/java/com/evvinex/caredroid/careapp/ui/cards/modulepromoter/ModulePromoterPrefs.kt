/*
 * Stores promoter counters in a named preferences group, adding the person's id as a suffix to
 * every key so several people share one group without clashing.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

/**
 * ModulePromoterPrefs represents a group of shared prefs whose keys are
 * scoped to the given person.
 */
class ModulePromoterPrefs(val person: Person, prefName: String)
    : ManagedSharedPreferences(prefName) {

    fun appendPerson(suffix: String): String {
        // E.g. suffix "dismissed_count_X" with person id 7 gives "dismissed_count_X_7".
        return "${suffix}_${person.id}"
    }

    fun renewalIndexKey(key: String): String {
        return appendPerson("renewal_index_millis_latest_$key")
    }

    fun dismissedCountKey(key: String): String {
        return appendPerson("dismissed_count_$key")
    }

    fun lastDismissedAtMillis(key: String): Long {
        // Reads 0 when nothing has been stored under the key yet.
        return prefs.getLong(appendPerson("dismissed_at_millis_latest_$key"), 0)
    }

    fun dismissedCount(key: String): Int {
        return prefs.getInt(dismissedCountKey(key), 0)
    }

}
