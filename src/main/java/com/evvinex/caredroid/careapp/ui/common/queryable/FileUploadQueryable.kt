/*
 * Suspend extensions on Person that query the Upload table on Dispatchers.Default for rows with
 * this person's local id that are not marked deleted.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Person.hasFileUploads(): Boolean {
    return withContext(Dispatchers.Default) {
        // Uses countOf, so no rows are loaded; returns true when at least one upload matches.
        AppHelper.queryBuilderFor(Upload::class.java).apply {
            where().eq("person_local_id", localId).and().eq("is_deleted", false)
        }.countOf() > 0L
    }
}

suspend fun Person.mostRecentFileUpload(): BaseCachedModel? {
    return withContext(Dispatchers.Default) {
        val queryBuilder = Content.get().getBaseDao(Upload::class.java).queryBuilder()
        // Newest updated_at comes first, so queryForFirst returns the latest upload, or null when
        // the person has none.
        queryBuilder.orderBy("updated_at", false)
        queryBuilder.where().eq("person_local_id", localId).and().eq("is_deleted", false)
        queryBuilder.queryForFirst() as BaseCachedModel?
    }
}
