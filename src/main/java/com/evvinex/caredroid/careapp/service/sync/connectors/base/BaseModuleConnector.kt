/*
 * Pushes local changes for one cached model type to a module API and then pulls fresh data, scoped
 * to a parent entity passed to sync. sync flags every row of the table as rest_processing and
 * calls onStart. It then sends deletions, creations and updates in that order, each over rows
 * chosen by an overridable query, and finally asks the API for current data before calling
 * onFinish. Any exception that escapes goes to onFailed, and the flag is cleared in finally either
 * way. Per-entity failures are caught and routed by HTTP method to handlers that delete the local
 * row, mark it as a draft, clear its dirty state or record a rest status.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base

import android.content.Context
import android.content.SyncResult
import android.text.TextUtils
import android.util.Log

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.utils.ReflectUtils
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

import app.helpers.AppHelper

/**
 * T is the model being synced and S is the parent handed to sync; when api is null, the per-entity
 * methods skip both the network call and all local writes.
 */
abstract class BaseModuleConnector<T : BaseCachedModel, S : BaseModel> (

        @JvmField val api: ModuleApi<T, S>?,
                withPushNotification: Boolean

)
    :
        BaseConnector(withPushNotification) {

    val clazz: Class<T>

    init {

        // dao looks its table up through clazz, so clazz must be set here before any sync runs.
        clazz = ReflectUtils.getSuperClazzGeneric(this.javaClass)
    }

    override fun sync(
            context: Context,
            content: Content,
            session: Session,
            parameters: SyncParameters,
            parent: Any?,
            syncResult: SyncResult?
    ) {
        // The cast is unchecked, so a parent of the wrong type is not caught at this point.
        @Suppress("UNCHECKED_CAST")
        val parentEntity = parent as S
        // Built outside the try because the finally block reuses it to clear the flag.
        val updateRestProcessing = dao.updateBuilder()
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", javaClass.simpleName + ": sync()")
        }
        try {
            val updateBuilder = dao.queryBuilder()
            updateRestProcessing.reset()
            // The update has no where clause, so every row of the table gets the flag for the
            // duration of the sync.
            updateRestProcessing.updateColumnValue("rest_processing", true)
            dao.update(updateRestProcessing.prepare())
            onStart(parentEntity)

            // reset drops the previous where clause, letting one builder serve all three queries;
            // each query runs only after the previous step has finished, so rows deleted earlier
            // are not picked up again.
            updateBuilder.reset()
            queryDeletedEntities(parentEntity, updateBuilder)
            deleteEntities(context, content, session, parameters, parentEntity, dao.query(updateBuilder.prepare()))
            updateBuilder.reset()
            queryNewEntities(parentEntity, updateBuilder)
            postEntities(context, content, session, parameters, parentEntity, dao.query(updateBuilder.prepare()))
            updateBuilder.reset()
            queryDirtyEntities(parentEntity, updateBuilder)
            putEntities(context, content, session, parameters, parentEntity, dao.query(updateBuilder.prepare()))
            // The fetch runs only after all pending local changes have been pushed.
            getEntity(context, content, session, parameters, parentEntity)

            onFinish(parentEntity);
        } catch (e: Exception) {

            // Reached by failures in the hooks, the queries or getEntity; API errors for single
            // entities are caught in putEntity, postEntity and deleteEntity and do not end the
            // sync.
            val methodLogInfo = "Error while synchronizing " + dao.dataClass
            onFailed(parentEntity, e)
            debugSyncException(e)
            CareAppException.manageException(context, BaseModuleConnector::class.java.name, methodLogInfo, e, syncResult)
        } finally {

            updateRestProcessing.reset()
            updateRestProcessing.updateColumnValue("rest_processing", false)
            dao.update(updateRestProcessing.prepare())
        }
    }

    open fun getEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: S) {

        if (api != null) {

            api.get(context, session, parameters, parent)
        }
    }

    open fun putEntities(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: S, entities: List<T>?) {

        if (entities != null) {

            for (entity in entities) {

                putEntity(context, content, session, parameters, parent, entity)
            }
        }
    }

    /**
     * When localId is nonzero, the stored row is re-read after the call, so the update writes the
     * stored row rather than the passed instance; with localId 0 the passed instance itself is
     * written.
     */
    open fun putEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: S, entity: T) {
        var entity = entity

        try {

            if (api != null) {

                api.put(context, session, parameters, parent, entity)
                val localId = entity.localId
                if (localId != 0L) {

                    entity = dao.queryForId(localId)
                }

                // Clearing the dirty state drops the row out of queryDirtyEntities on the next
                // sync.
                entity.setIsDirty(false)
                entity.dirtyFields = null
                dao.update(entity)
            }
        } catch (e: Exception) {

            handleException(context, content, HttpRequest.Method.PUT, e, entity)
        }

    }

    open fun postEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: S, entity: T) {
        var entity = entity

        try {

            if (api != null) {

                api.post(context, session, parameters, parent, entity)
                val localId = entity.localId
                if (localId != 0L) {

                    entity = dao.queryForId(localId)
                }

                // Only is_new is cleared here; dirty state is left untouched.
                entity.setIsNew(false)
                dao.update(entity)
            }

        } catch (ex: Exception) {

            handleException(context, content, HttpRequest.Method.POST, ex, entity)
        }

    }

    open fun postEntities(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: S, entities: List<T>?) {

        if (entities != null) {

            for (entity in entities) {

                postEntity(context, content, session, parameters, parent, entity)
            }
        }
    }

    /**
     * The local row is removed only after api.delete returns without throwing.
     */
    open fun deleteEntity(context: Context, content: Content, session: Session, parameters: SyncParameters?, parent: S, entity: T) {

        try {

            if (api != null) {

                api.delete(context, session, parameters, parent, entity)
                deleteEntity(context, content, parent, entity)
            }
        } catch (ex: Exception) {

            handleException(context, content, HttpRequest.Method.DELETE, ex, entity)
        }

    }

    open fun deleteEntity(context: Context, content: Content, parent: S, entity: T) {

        dao.delete(entity)
    }

    open fun deleteEntities(context: Context, content: Content, session: Session, parameters: SyncParameters?, parent: S, entities: List<T>) {

        for (entity in entities) {

            // Unsynced entities without a server id are only removed locally
            if ((entity.isNew || entity.isDirty) && TextUtils.isEmpty(entity.id)) {

                deleteEntity(context, content, parent, entity)
            } else {

                deleteEntity(context, content, session, parameters, parent, entity)
            }
        }
    }

    /**
     * For POST, NotFound deletes the local row, and UnprocessableEntity marks the row as a draft
     * and records a rest status. Other server errors only record a status. Non-server exceptions
     * change nothing locally. Every POST failure is broadcast, and methods other than these three
     * are ignored.
     */
    fun handleException(context: Context, content: Content, method: HttpRequest.Method, ex: Exception, entity: T) {

        when (method) {

            HttpRequest.Method.DELETE -> handleDeleteException(content, ex, entity)
            HttpRequest.Method.PUT -> handlePutException(context, content, ex, entity)
            HttpRequest.Method.POST -> {
                if (ex is ServerException) {

                    if (ex is NotFoundException) {

                        dao.deleteById(entity.localId)
                    } else if (ex is UnprocessableEntityException) {

                        val updateDraft = dao.updateBuilder()
                        // A draft row fails the is_draft = false test in all three queries, so it
                        // is not sent again until is_draft is cleared.
                        updateDraft.updateColumnValue("is_draft", true).where().eq("_id", entity.localId)
                        dao.update(updateDraft.prepare())
                        ContentProcessor.updateRestStatus(content, clazz, entity, ex, 1)
                    } else {

                        ContentProcessor.updateRestStatus(content, clazz, entity, ex, 1)
                    }
                }
                broadcastPostException(context, content, ex, entity);
            }

            else -> {

            }
        }
        debugSyncException(ex)
    }

    open fun broadcastPostException(context: Context, content: Content, ex: Exception, entity: T) {
    }

    open fun broadcastPutException(context: Context, content: Content, ex: Exception, entity: T) {

    }

    /**
     * UnknownServerException clears the dirty state so the update is not retried, NotFound removes
     * the local row, and other server errors record a status. A non-server exception leaves the
     * row dirty, so the next sync sends it again. The broadcast runs in every case.
     */
    open fun handlePutException(context: Context, content: Content, ex: Exception, entity: T) {

        if (ex is ServerException) {

            if (ex is UnknownServerException) {

                entity.setIsDirty(false)
                entity.dirtyFields = null
                dao.update(entity)
            } else if (ex is NotFoundException) {

                dao.deleteById(entity.localId)
            } else {

                ContentProcessor.updateRestStatus(content, dao.dataClass, entity, ex, 1)
            }
        }

        broadcastPutException(context, content, ex, entity);
    }

    /**
     * Unknown and NotFound server errors both remove the local row. Everything else, including
     * non-server exceptions, only records a rest status and leaves the row pending deletion.
     */
    open fun handleDeleteException(content: Content, ex: Exception, entity: T) {

        if (ex is UnknownServerException) {

            dao.deleteById(entity.localId)
        } else if (ex is NotFoundException) {

            dao.deleteById(entity.localId)
        } else {

            ContentProcessor.updateRestStatus(content, dao.dataClass, entity, ex, 1)
        }
    }

    open fun queryDeletedEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        // Rows that are still drafts or being edited are held back from every push, here and in
        // the two queries below.
        return AppHelper.andEqualsBoolean(true, updateBuilder.where(), "is_deleted").eq("is_draft", false).and().eq("is_editing", false);
    }

    open fun queryDirtyEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        return AppHelper.andEqualsBoolean(true, updateBuilder.where(), "is_dirty").eq("is_draft", false).and().eq("is_editing", false)
    }

    open fun queryNewEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        // Requiring is_dirty = false means a row that is both new and dirty is not posted here;
        // queryDirtyEntities does not exclude is_new, so such a row is sent by PUT.
        return AppHelper.andEqualsBoolean(true, updateBuilder.where(), "is_new").eq("is_dirty", false).and().eq("is_draft", false).and().eq("is_editing", false)
    }

    /**
     * Looked up from Content on every access rather than cached in a field.
     */
    val dao: BaseDao<T>
        get() {

            return Content.get().getBaseDao(clazz)
        }

    /**
     * Called with the exception before rest_processing is reset.
     */
    abstract fun onFailed(parent: S, ex: Exception)

    /**
     * Called only after every step, including getEntity, finished without an exception escaping.
     */
    abstract fun onFinish(parent: S)

    /**
     * Called after rest_processing is set and before any deletion query runs.
     */
    abstract fun onStart(parent: S)

    companion object {

        fun debugSyncException(ex: Exception) {

            if (ex is ServerException) {

                if (Log.isLoggable("CZSync", Log.ERROR)) {

                }
            }
        }
    }
}
