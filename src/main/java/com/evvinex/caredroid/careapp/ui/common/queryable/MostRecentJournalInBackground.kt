/*
 * Fetches this person's newest non-deleted journal entry on the Default dispatcher.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Person.mostRecentJournal(): BaseCachedModel? = withContext(Dispatchers.Default) {
    val builder = Content.get().getBaseDao(Journal::class.java).queryBuilder()
    // Sorting by time_stamp in descending order makes queryForFirst return the latest entry.
    builder.orderBy("time_stamp", false)
    builder.where().eq("person_local_id", localId).and().eq("is_deleted", false)
    // Returns null when the person has no matching journal.
    builder.queryForFirst()
}
