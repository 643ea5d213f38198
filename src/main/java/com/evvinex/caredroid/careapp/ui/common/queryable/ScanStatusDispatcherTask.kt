/*
 * Looks up one person's medication scan status. It loads the first metadata row of that type and
 * decodes its value into a map of statuses by person id. It then picks this person's entry,
 * falling back to a newly created status.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Metadata
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer

/**
 * Reads the medication scan status of a person from the "medication_scans_status" metadata row,
 * where the statuses of every person are kept in one map keyed by person id.
 *
 * Blocking: run it off the main thread.
 */
object ScanStatusDispatcherTask {

    /**
     * A null [content] reads through [Content.get]. A person without a recorded status gets a fresh
     * active status, which leaves the scanner on.
     */
    @JvmStatic
    fun getStatus(content: Content?, person: Person): ScanSessionTransfer.Status {
        val metadata = (content ?: Content.get()).getBaseDao(Metadata::class.java).queryBuilder().run {
            where().eq("type", "medication_scans_status")
            queryForFirst()
        }
        val statusMap = metadata?.let { ScanSessionTransfer.BelovedsScanStatus.deserialize(it.value) }
        // A missing row and a row with no entry for this id both end here with a new status, and
        // nothing is written back.
        return statusMap?.get(person.id) ?: ScanSessionTransfer.Status.create()
    }
}
