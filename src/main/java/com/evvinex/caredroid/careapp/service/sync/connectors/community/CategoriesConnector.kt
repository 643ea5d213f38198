/*
 * Pulls the forum's category list and mirrors it into the local cache. The companion object serves
 * both as the connector's API, passed to the base constructor, and as the response handler. The
 * start, finish and failure hooks are empty, so category syncs post no events.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.api.community.CategoriesApi
import com.evvinex.caredroid.careapp.service.api.community.model.CategoriesResponse

import retrofit2.Response

/**
 * Connector of the forum's categories (content type 25): the categories are server content, so it
 * only reads them; the cached ones the server no longer lists are removed.
 */
class CategoriesConnector : BaseCommunityConnector<Category, Person>(CategoriesConnector) {

    override fun onStart(parent: Person) {
    }

    override fun onFinish(parent: Person) {
    }

    override fun onFailed(parent: Person, ex: Exception) {
    }

    companion object : BaseCommunityModuleApi<Category, Person, CategoriesResponse>() {

        override fun get(parameters: SyncParameters): Response<CategoriesResponse> {
            return CategoriesApi.instance.categories().execute()
        }

        override fun handleResponse(response: Response<CategoriesResponse>, parameters: SyncParameters) {
            val content = Content.get()
            val dao = content.getBaseDao<Category, BaseDao<Category>>(clazz)
            // A missing body, category list or categories leaves the cache untouched. A non-null
            // empty list still runs and removes every cached category.
            response.body()?.categoryList?.categories?.let { categories ->
                val staleRefs = ContentProcessor.getStaleRefs(content, clazz)
                categories.forEach { category ->
                    staleRefs.remove(category.id)
                    ContentProcessor.handle(dao, category)
                }
                ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
                // The base DAO tells no one of its writes: the screens observing categories are
                // told here.
                dao.notifyContentChanges()
            }
        }

        /**
         * The app creates no categories.
         */
        override fun post(parent: Person, entity: Category): Response<*>? = null
    }
}
