/*
 * Mirrors the community user's notifications into the local cache, the same way the categories
 * connector does. The companion object acts as the connector's API: it fetches the list, writes
 * each entry and drops what the forum no longer returns. The start, finish and failure hooks do
 * nothing.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.service.api.community.CommunityUserApi
import com.evvinex.caredroid.careapp.service.api.community.model.NotificationsResponse

import retrofit2.Response

/**
 * Connector of the community user's notifications (content type 29), shown on the community
 * profile; the cached ones the forum no longer lists are removed.
 */
class CommunityNotificationsConnector : BaseCommunityConnector<CommunityNotification, Person>(CommunityNotificationsConnector) {

    override fun onStart(parent: Person) {
    }

    override fun onFinish(parent: Person) {
    }

    override fun onFailed(parent: Person, ex: Exception) {
    }

    companion object : BaseCommunityModuleApi<CommunityNotification, Person, NotificationsResponse>() {

        override fun get(parameters: SyncParameters): Response<NotificationsResponse> {
            return CommunityUserApi.instance.notifications().execute()
        }

        override fun handleResponse(response: Response<NotificationsResponse>, parameters: SyncParameters) {
            val content = Content.get()
            val dao = content.getBaseDao<CommunityNotification, BaseDao<CommunityNotification>>(clazz)
            // Nothing changes when the body or its list is null. A non-null empty list deletes
            // every cached notification.
            response.body()?.notifications?.let { notifications ->
                val staleRefs = ContentProcessor.getStaleRefs(content, clazz)
                notifications.forEach { notification ->
                    staleRefs.remove(notification.id)
                    // Every listed entry goes through ContentProcessor.handle, whether new or
                    // already cached.
                    ContentProcessor.handle(dao, notification)
                }
                ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
                // Observers are told once, after all writes and deletions, not once per row.
                dao.notifyContentChanges()
            }
        }

        /**
         * Notifications are made by the forum, never by the app.
         */
        override fun post(parent: Person, entity: CommunityNotification): Response<*>? = null
    }
}
