package com.evvinex.caredroid.careapp.ui.common.queryable

import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.model.Note
import com.evvinex.caredroid.careapp.model.Person
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Query that determines if the specified [Person] has notes on the device.
 */
suspend fun Person.hasNotes(): Boolean {
  // Runs the count on Dispatchers.Default so the blocking database call stays off the caller's
  // thread.
  return withContext(Dispatchers.Default) {
    val queryBuilder = AppHelper.queryBuilderFor(Note::class.java)
    // Soft-deleted notes are excluded, so a person whose notes are all deleted yields false.
    queryBuilder.where().eq("person_local_id", localId).and().eq("is_deleted", false)
    return@withContext queryBuilder.countOf() > 0
  }
}

/**
 * Query that retrieves the most recently updated note for a [Person]. Will return null if no
 * notes exist on the device.
 */
suspend fun Person.mostRecentNote(): Note? {
  val queryBuilder = AppHelper.queryBuilderNamed(Note::class.java, "this")
  // Descending order on updated_at makes the first row the newest note; this function does not
  // switch dispatchers, so it runs on the caller's context.
  queryBuilder.orderBy("updated_at", false).where().eq("person_local_id", localId).and().eq("is_deleted", false)
  return queryBuilder.queryForFirst()
}
