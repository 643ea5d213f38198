/*
 * Adapts a subclass's Retrofit fetch and create calls to the ModuleApi contract that the sync
 * connectors call. A subclass supplies three things: a get driven by SyncParameters, a
 * handleResponse that stores a successful body, and a post that sends one entity. The overrides
 * below run those calls and turn an unsuccessful HTTP response into the server exception
 * HttpExecutor builds from it. Otherwise they return an empty LinkedItems.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import android.content.Context

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.utils.ReflectUtils

import retrofit2.Response

abstract class BaseCommunityModuleApi<T : BaseCommunityCachedModel, S : BaseCachedModel, R> : ModuleApi<T, S> {

    /**
     * Model class that subclasses use for DAO lookups and stale-reference queries.
     */
    val clazz: Class<T> = ReflectUtils.getSuperClazzGeneric(this.javaClass)

    abstract fun get(parameters: SyncParameters): Response<R>?

    abstract fun handleResponse(response: Response<R>, parameters: SyncParameters)

    abstract fun post(parent: S, entity: T): Response<*>?

    override fun get(context: Context?, session: Session?, parameters: SyncParameters, parent: S): LinkedItems {
        // A null response, such as a subclass reporting nothing to fetch, skips both storing and
        // error handling.
        val response = get(parameters)
        response?.let {
            if (it.isSuccessful) {
                handleResponse(it, parameters)
            } else {
                // A failed status goes to HttpExecutor; if it maps to no server exception, the
                // call returns as if it had succeeded, with nothing stored.
                val executor = HttpExecutor.getInstance()
                val serverException = executor.getServerException(HttpResponse(it))
                serverException?.let { throw it }
            }
        }
        return LinkedItems()
    }

    override fun post(context: Context?, session: Session?, parameters: SyncParameters, parent: S, entity: T): LinkedItems {
        val response = post(parent, entity)
        // A successful create needs no handling here, because the subclass's post has already used
        // the response body.
        if (response != null && !response.isSuccessful) {
            val executor = HttpExecutor.getInstance()
            val serverException = executor.getServerException(HttpResponse(response))
            serverException?.let { throw it }
        }
        return LinkedItems()
    }

    override fun put(context: Context?, session: Session?, parameters: SyncParameters, parent: S, entity: T) {
    }

    override fun delete(context: Context?, session: Session?, parameters: SyncParameters, parent: S, entity: T) {
    }
}
