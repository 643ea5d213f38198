package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This queryable returns true if there are any active medications on this Person, else returns false.
 */
suspend fun Person.hasMedications() = withContext(Dispatchers.Default) {
    // Runs on Dispatchers.Default so the database read stays off the caller's thread.
    Content.get().getBaseDao(Medication::class.java).queryBuilder().run {
        // All live medications
        where().eq("is_deleted", false).and()
            .eq("person_local_id", this@hasMedications.localId)

        // Loads every matching row and then checks for any, so the cost grows with the person's
        // medication count.
        query()
    }.any()
}

/**
 * This queryable returns the most recently updated medication on the passed Person
 */
suspend fun Person.mostRecentMedication() = withContext(Dispatchers.Default) {
    Content.get().getBaseDao(Medication::class.java)
        .queryBuilder().run {
            // Sorting by updated_at descending makes the first row the latest. When nothing
            // matches, queryForFirst returns null.
            orderBy("updated_at", false)
            where().eq("is_deleted", false).and()
                .eq("person_local_id", this@mostRecentMedication.localId)

            queryForFirst()
        }
}

/**
 * This queryable returns all of the medications for the passed person that were scanned and still have not been
 * approved.
 */
suspend fun Person.unconfirmedScannedMedications(): List<Medication> = withContext(Dispatchers.Default) {
    // A scan counts as unconfirmed only while both approval columns are null. Setting either one
    // removes it from this list.
    Content.get().getBaseDao(Medication::class.java).queryBuilder().run {
        where().eq("person_local_id", this@unconfirmedScannedMedications.localId)
            .and().eq("is_med_scan", true).and().isNull("scan_approved_by_id").and().isNull("scan_approved_at")
            .and().eq("is_deleted", false)

        query()
    }
}
