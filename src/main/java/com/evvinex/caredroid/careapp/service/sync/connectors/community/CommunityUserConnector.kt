/*
 * Keeps exactly one community user row in the cache: the one the forum returns as current. The
 * companion object is the connector's API. handleResponse drops every other cached user before
 * writing the current one. The start, finish and failure hooks are empty.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.service.api.community.CommunityUserApi
import com.evvinex.caredroid.careapp.service.api.community.model.CurrentUserResponse

import retrofit2.Response

/**
 * Connector of the signed-in person's community user (content type 26): the one cached
 * [CommunityUser] row, read from the forum for the community key the calls carry.
 */
class CommunityUserConnector : BaseCommunityConnector<CommunityUser, Person>(CommunityUserConnector) {

    override fun onStart(parent: Person) {
    }

    override fun onFinish(parent: Person) {
    }

    override fun onFailed(parent: Person, ex: Exception) {
    }

    companion object : BaseCommunityModuleApi<CommunityUser, Person, CurrentUserResponse>() {

        override fun get(parameters: SyncParameters): Response<CurrentUserResponse> {
            return CommunityUserApi.instance.currentUser().execute()
        }

        override fun handleResponse(response: Response<CurrentUserResponse>, parameters: SyncParameters) {
            val content = Content.get()
            val dao = content.getBaseDao<CommunityUser, BaseDao<CommunityUser>>(clazz)
            // A null body or user leaves the cache as it is, so a failed read never empties it.
            response.body()?.currentUser?.let { user ->
                // Only the current user is kept: a row of another user (an earlier account) goes.
                val staleRefs = ContentProcessor.getStaleRefs(content, clazz)
                staleRefs.remove(user.id)
                // Unlike the list connectors, deletion comes before handle here. For example, with
                // cached ids 4 and 9 and current user 9, row 4 goes and row 9 is then written.
                ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
                ContentProcessor.handle(dao, user)
                // One change notice covers both the delete and the write.
                dao.notifyContentChanges()
            }
        }

        /**
         * The community user is made by the app server's sign-up (community/users/sign_up), not
         * through the forum.
         */
        override fun post(parent: Person, entity: CommunityUser): Response<*>? = null
    }
}
