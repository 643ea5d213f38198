/*
 * Suspend queries over the device's Sample rows for one person, matched by person_local_id and
 * skipping deleted rows. Each builds a fresh query builder inside withContext on the Default
 * dispatcher, so callers can use them from the main thread.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Query that determines if the specified [Person] has tracker samples on the device.
 */
suspend fun Person.hasTrackerDatapoints(): Boolean {
  // The count runs on Dispatchers.Default, keeping the blocking query off the calling thread.
  return withContext(Dispatchers.Default) {
    val queryBuilder = AppHelper.queryBuilderFor(Sample::class.java)
    // Soft-deleted samples are excluded.
    queryBuilder.where().eq("person_local_id", localId).and().eq("is_deleted", false)
    // Any count above zero gives true.
    return@withContext queryBuilder.countOf() > 0
  }
}

/**
 * Same as [Person.hasTrackerDatapoints], for callers holding the person as an argument.
 */
@JvmName("hasTrackerDatapointsOf")
suspend fun hasTrackerDatapoints(person: Person): Boolean = person.hasTrackerDatapoints()

/**
 * Query that retrieves the most recently measured sample for a [Person]. Will return null if no
 * samples exist on the device.
 */
suspend fun Person.mostRecentSample(): Sample? {
  return withContext(Dispatchers.Default) {
    val queryBuilder = AppHelper.queryBuilderFor(Sample::class.java)
    // The ordering and the filter go on the same builder, so queryForFirst reads the first row of
    // the ordered, filtered result.
    queryBuilder.orderBy("millis", false).where().eq("person_local_id", localId).and().eq("is_deleted", false)
    return@withContext queryBuilder.queryForFirst()
  }
}
