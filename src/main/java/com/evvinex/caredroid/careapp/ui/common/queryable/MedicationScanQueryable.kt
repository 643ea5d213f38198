/*
 * Keeps each person's medication scan status in one serialized map, stored in the first Metadata
 * row of type "medication_scans_status". dismissScanFailure stamps the person's entry with a
 * dismissal time and saves the whole map through the syncable DAO, while scanStatus only reads it.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Metadata
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.ScanSessionTransfer
import com.evvinex.caredroid.utils.DateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Person.dismissScanFailure(): Unit = withContext(Dispatchers.Default) {
    // With no status row, there is nothing to dismiss and the function returns silently.
    val metadata = Content.get().getBaseDao(Metadata::class.java).queryBuilder().run {
        where().eq("type", "medication_scans_status")
        queryForFirst()
    } ?: return@withContext

    val statusMap = scanStatusMap() ?: return@withContext
    // Also exits if the person has no entry, so no new status is ever created here.
    val status = statusMap[id] ?: return@withContext
    status.mDismissedAt = DateUtils.getTimestampNow()
    statusMap[id] = status

    // The whole map is written back, so other persons' entries are kept.
    metadata.value = statusMap.serialize()
    Content.get().getSyncableDao(Metadata::class.java, false).createOrUpdate(metadata)
}

suspend fun Person.scanStatus(): ScanSessionTransfer.Status? =
    withContext(Dispatchers.Default) { scanStatusMap()?.get(id) }

/**
 * Returns null when no row exists; only the first matching row is read.
 */
private suspend fun scanStatusMap() = withContext(Dispatchers.Default) {
    Content.get().getBaseDao(Metadata::class.java).queryBuilder().run {
        where().eq("type", "medication_scans_status")
        queryForFirst()
    }?.let { ScanSessionTransfer.BelovedsScanStatus.deserialize(it.value) }
}
