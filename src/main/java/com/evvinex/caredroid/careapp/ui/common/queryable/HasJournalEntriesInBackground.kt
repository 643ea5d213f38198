package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.model.Person
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Check if an owner has journals and gives an answer
 *
 * @return true if there's at least one journal that is not deleted
 */
suspend fun Person.hasJournalEntries(): Boolean = withContext(Dispatchers.Default) {
    // Returns false when the count is zero.
    countJournalEntries() > 0L
}
