/*
 * Counts this person's journal entries that are not marked deleted, running the query on the
 * Default dispatcher.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.Person
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Person.countJournalEntries(): Long = withContext(Dispatchers.Default) {
    val builder = Content.get().getBaseDao(Journal::class.java).queryBuilder()
    // The chained and() joins both equality tests on one Where, so both must hold.
    builder.where().eq("person_local_id", localId).and().eq("is_deleted", false)
    builder.countOf()
}
