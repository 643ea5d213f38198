/*
 * Extension functions that query a person's calendar events off the main thread. They consider
 * only rows for this person whose links column is null and that are not marked deleted.
 */
package com.evvinex.caredroid.careapp.ui.common.queryable

import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Counts the matching rows instead of loading them, so a count of 1 or more returns true.
 */
suspend fun Person.hasCalendarEventsExcludingRefillReminders(): Boolean {
    return withContext(Dispatchers.Default) {
        AppHelper.queryBuilderFor(CalendarEvent::class.java).apply {
            where().eq("person_local_id", localId)
                .and().isNull("links")
                .and().eq("is_deleted", false)
        }.countOf() > 0L
    }
}

suspend fun Person.mostRecentCalendarEventExcludingRefillReminders(): BaseCachedModel? {
    return withContext(Dispatchers.Default) {
        val queryBuilder = Content.get().getBaseDao(CalendarEvent::class.java).queryBuilder()
        // Sorts by updated_at in descending order, so the first row is the most recently updated
        // match; queryForFirst returns null when no row matches.
        queryBuilder.orderBy("updated_at", false)
        queryBuilder.where().eq("person_local_id", localId)
            .and().isNull("links")
            .and().eq("is_deleted", false)
        queryBuilder.queryForFirst() as BaseCachedModel?
    }
}
