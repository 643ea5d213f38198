/*
 * Gives the app one shared entry point to its ORM databases. A process-wide Content, made by
 * createInstance and fetched by get, hands out DAOs found through DatabaseManager. One shared Edit
 * runs loads, saves, updates, deletes and custom operations as parallel background tasks. Each
 * task is added to a static map under its caller-chosen loader id when it is built, and removed
 * again on success or cancellation; the isSaving, isLoading and isPerforming checks read those
 * maps. Outcomes reach listeners as events on EventProvider.BUS that carry the loader id.
 * createInstance must run first, or get throws.
 */
package com.evvinex.caredroid.careapp.content

import android.content.Context
import android.os.Bundle
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.events.content.DeleteContentEvent
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.utils.RunnableExt
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask
import com.j256.ormlite.stmt.PreparedDelete
import com.j256.ormlite.stmt.PreparedUpdate
import com.j256.ormlite.stmt.QueryBuilder
import java.sql.SQLException
import java.util.concurrent.ConcurrentHashMap

/**
 * Helper API for syncable and general database operations.
 */
class Content {

    /**
     * Both DAO getters cast this to DatabaseManager, so any other DaoSupport makes them throw
     * ClassCastException.
     */
    private val mDaoSupport: DaoSupport

    /**
     * Private, so instances come only from createInstance; the context argument is not stored.
     */
    private constructor(context: Context, daoSupport: DaoSupport) {
        mDaoSupport = daoSupport
    }

    /**
     * Builds one Edit lazily under sEditInstanceLock and returns it to every later caller. The
     * lock stops two threads from each building one. The Edit stays tied to whichever Content
     * first called this.
     */
    fun edit() : Edit {
        synchronized(sEditInstanceLock) {
            if (sEditInstance == null) {
                sEditInstance = Edit(this)
            }
            return sEditInstance!!
        }
    }

    /**
     * Return a [BaseDao]. This should be used only to locally query local data.
     */
    fun <T : BaseCachedModel, S : BaseDao<T>> getBaseDao(modelClazz: Class<T>): S {
        synchronized(sInstanceLock) {
            mDaoSupport as DatabaseManager
            // Returns the cached DAO from the first helper whose model list contains modelClazz,
            // and throws NoSuchElementException when no helper lists it. The cast to S is
            // unchecked, so a wrong S only fails later, where the DAO is used as S.
            return mDaoSupport.helper(modelClazz).getDaoEx(modelClazz) as S
        }
    }

    /**
     * Return a copy of the [BaseDao] flagged as syncable.
     */
    fun <T : BaseCachedModel, S : BaseDao<T>> getSyncableDao(modelClazz: Class<T>,
                                                             contributeToLoaderChanges: Boolean): S {
        synchronized(sInstanceLock) {
            mDaoSupport as DatabaseManager
            val databaseHelper = mDaoSupport.helper(modelClazz)
            // Flags are set on a clone rather than on the DAO shared through getBaseDao, so each
            // call gets its own syncable copy. The save, update and delete tasks always ask for
            // one with contributeToLoaderChanges true.
            val syncableDao = databaseHelper.getDaoEx(modelClazz).clone() as BaseDao<T>
            syncableDao.isSyncableDao = true
            syncableDao.setContributeToLoaderChanges(contributeToLoaderChanges)
            return syncableDao as S
        }

    }

    /**
     * Helper class attempting to facilitate the creation of data models and dispatch an event to the UI thread.
     */
    class Edit internal constructor(private val mContent: Content) {

        /**
         * Reads the first row matched by a caller-built query. Registering in init makes isLoading
         * true from construction, before the task starts. A later task with the same loader id
         * replaces this entry.
         */
        internal inner class LoadContentTask<T : BaseCachedModel>(val mLoaderId: Long) : EnhancedAsyncTask<LoadTaskParameters<T>, Void?, T?>(null) {
            internal var mParameters: LoadTaskParameters<T>? = null
            init {
                sActiveLoadTasks.put(mLoaderId, this)
            }

            override fun doInBackground(vararg parameters: LoadTaskParameters<T>): T? {
                // Kept so onSuccess can hand the caller's Bundle back with the result.
                mParameters = parameters[0]
                try {
                    // queryForFirst yields null when no row matches, so a null entity in
                    // RestoreContentEvent means no match. On any exception the task reports it,
                    // posts a failed RestoreContentEvent at once and returns null.
                    return mContent.getBaseDao(mParameters!!.mModelClazz).queryForFirst(mParameters!!.mQuery.prepare())
                } catch (e: Exception) {
                    CareDroidBugReport.report("Failed to restore the entity.", e)
                    EventProvider.BUS.post(RestoreContentEvent.failed(mLoaderId, CareDroidException(e)))
                    return null
                }

            }

            override fun onSuccess(result: T?) {
                sActiveLoadTasks.remove(mLoaderId)
                EventProvider.BUS.post(RestoreContentEvent.build(mLoaderId, result, mParameters!!.mArgs))
            }

            override fun onCancelled(result: T?) {
                sActiveLoadTasks.remove(mLoaderId)
            }
        }

        /**
         * Inserts or updates one model through a syncable DAO and reports its local id. Failures
         * are not thrown out of the task; they are kept in mResult and delivered inside the
         * StoreContentEvent.
         */
        internal inner class SaveContentTask<T : BaseCachedModel>(val mLoaderId: Long) : EnhancedAsyncTask<SaveTaskParameters<T>, Void?, Long?>(null) {
            internal var mParameters: SaveTaskParameters<T>? = null
            /**
             * Stays null after a successful save and holds the converted exception when
             * createOrUpdate throws.
             */
            internal var mResult: CareDroidException? = null
            init {
                sActiveSaveTasks.put(mLoaderId, this)
            }

            override fun doInBackground(vararg parameters: SaveTaskParameters<T>): Long? {
                mParameters = parameters[0]
                val content = mParameters!!.mContent
                var id: Long = 0
                try {
                    // The id is read from the model after createOrUpdate returns. A model holding
                    // localId 42 afterwards yields 42, while any exception leaves the id at 0.
                    mContent.getSyncableDao(mParameters!!.mModelClazz, true).createOrUpdate(content).let {
                        id = content.localId
                    }
                } catch (e: Exception) {
                    CareDroidBugReport.report("Failed to save the entity.", e)
                    mResult = CareDroidException.convert(e)
                    id = 0
                }

                return id
            }

            override fun onSuccess(result: Long?) {
                sActiveSaveTasks.remove(mLoaderId)
                // doInBackground always returns a Long, so result is non-null here. store passes
                // null user args, so saves started through store carry null args.
                EventProvider.BUS.post(StoreContentEvent.build(mLoaderId, result!!, mResult, mParameters!!.mUserArgs))
            }

            override fun onCancelled(result: Long?) {
                sActiveSaveTasks.remove(mLoaderId)
            }
        }

        /**
         * Runs a prepared update and reports how many rows it changed; a statement matching three
         * rows yields 3. Only SQLException is caught: it posts a failed UpdateContentEvent and
         * leaves the count at 0.
         */
        internal inner class UpdateContentTask<T : BaseCachedModel>(val mLoaderId: Long) : EnhancedAsyncTask<UpdateTaskParameters<T>, Void?, Long?>(null) {
            internal var mParameters: UpdateTaskParameters<T>? = null
            init {
                sActiveUpdateTasks.put(mLoaderId, this)
            }

            override fun doInBackground(vararg parameters: UpdateTaskParameters<T>): Long? {
                mParameters = parameters[0]
                var result: Long = 0
                try {
                    result = mContent.getSyncableDao(mParameters!!.mModelClazz, true).update(mParameters!!.mQuery).toLong()
                } catch (e: SQLException) {
                    CareDroidBugReport.report("Failed to update the entity.", e)
                    EventProvider.BUS.post(UpdateContentEvent.failed(mLoaderId, CareDroidException(e)))
                    result = 0
                }

                return result
            }

            override fun onSuccess(result: Long?) {
                sActiveUpdateTasks.remove(mLoaderId)
                EventProvider.BUS.post(UpdateContentEvent.build(mLoaderId, result!!))
            }

            override fun onCancelled(result: Long?) {
                sActiveUpdateTasks.remove(mLoaderId)
            }
        }

        internal inner class DeleteContentTask<T : BaseCachedModel>(val mLoaderId: Long) : EnhancedAsyncTask<DeleteTaskParameters<T>, Void?, Void?>(null) {
            internal var mParameters: DeleteTaskParameters<T>? = null
            init {
                sActiveDeleteTasks.put(mLoaderId, this)
            }

            override fun doInBackground(vararg parameters: DeleteTaskParameters<T>): Void? {
                mParameters = parameters[0]
                try {
                    // A delete that removes no rows is treated as an error, so it is reported and
                    // posted as a failed DeleteContentEvent, the same as an exception from the
                    // DAO.
                    if (mContent.getSyncableDao(mParameters!!.mModelClazz, true).delete(mParameters!!.mQuery) == 0) {
                        throw Exception("Failed to delete content")
                    }
                } catch (e: Exception) {
                    CareDroidBugReport.report("Failed to delete the entity.", e)
                    EventProvider.BUS.post(DeleteContentEvent.failed(mLoaderId, CareDroidException(e)))
                }

                return null
            }

            override fun onSuccess(result: Void?) {
                sActiveDeleteTasks.remove(mLoaderId)
                EventProvider.BUS.post(DeleteContentEvent.build(mLoaderId))
            }

            override fun onCancelled(result: Void?) {
                sActiveDeleteTasks.remove(mLoaderId)
            }
        }

        /**
         * Runs the [RunnableExt] in the background and posts a [ContentOperationEvent] when done.
         */
        internal inner class CustomOperationTask(val mLoaderId: Long) : EnhancedAsyncTask<CustomOperationTaskParameters, Void?, CareDroidException?>(null) {
            /**
             * Kept so onSuccess can return mArgs in the ContentOperationEvent after the runnable
             * has run.
             */
            internal var mParameters: CustomOperationTaskParameters? = null

            init {
                sActiveCustomContentOperationTasks.put(mLoaderId, this)
            }

            override fun doInBackground(vararg parameters: CustomOperationTaskParameters): CareDroidException? {
                mParameters = parameters[0]
                // Null means the runnable finished without throwing. Any Exception it throws is
                // reported and returned wrapped, and listeners receive it in the event.
                var result: CareDroidException? = null
                try {
                    // Held strongly by the parameters, so the runnable is still there when the task
                    // runs.
                    mParameters!!.mRunnable.run()
                } catch (e: Exception) {
                    CareDroidBugReport.report("Failed to perform the custom content operation.", e)
                    result = CareDroidException(e)
                }

                return result
            }

            override fun onSuccess(result: CareDroidException?) {
                sActiveCustomContentOperationTasks.remove(mLoaderId)
                EventProvider.BUS.post(ContentOperationEvent.build(mLoaderId, result, mParameters!!.mArgs))
            }

            override fun onCancelled(result: CareDroidException?) {
                sActiveCustomContentOperationTasks.remove(mLoaderId)
            }
        }

        /**
         * Update an entity from the database.
         *
         * To be notified about the task, listen for [UpdateContentEvent].
         */
        fun <T : BaseCachedModel> update(loaderId: Long, modelClazz: Class<T>, query: PreparedUpdate<T>) {
            // Each call builds a new task and starts it with executeParallel, so several
            // operations may run at once with no ordering between them.
            UpdateContentTask<T>(loaderId).executeParallel(UpdateTaskParameters(modelClazz, query))
        }

        /**
         * Store an entity in the database.
         *
         * To be notified about the task, listen for [StoreContentEvent].
         */
        fun <T : BaseCachedModel> store(loaderId: Long, modelClazz: Class<T>, model: T) {
            // The model is passed to the task by reference, so changes made to it before the task
            // runs are what gets saved.
            SaveContentTask<T>(loaderId).executeParallel(SaveTaskParameters<T>(modelClazz, model, null))
        }

        /**
         * Restore an entity from the database.
         *
         * To be notified about the task, listen for [RestoreContentEvent].
         */
        fun <T : BaseCachedModel> restore(loaderId: Long, modelClazz: Class<T>, qb: QueryBuilder<T, Long>, args: Bundle?) {
            // The QueryBuilder is prepared only inside the task, so its conditions are read when
            // the task runs. args comes back unchanged in RestoreContentEvent.
            LoadContentTask<T>(loaderId).executeParallel(LoadTaskParameters(modelClazz, qb, args))
        }

        /**
         * Perform a custom content operation manipulating the models locally.
         *
         * To be notified about the task, listen for [ContentOperationEvent].
         */
        fun perform(loaderId: Long, runnable: RunnableExt, args: Any?) {
            // args may be any object or null and is passed back untouched in
            // ContentOperationEvent. isPerforming stays true until the task succeeds or is
            // cancelled.
            CustomOperationTask(loaderId).executeParallel(CustomOperationTaskParameters(runnable, args))
        }

        /**
         * @return true if the operation is still being processed in the background. False otherwise.
         */
        fun isPerforming(loaderId: Long) = sActiveCustomContentOperationTasks.containsKey(loaderId)

        /**
         * @return true if a save task for this loader id is still running.
         */
        fun isSaving(loadedId: Long) = sActiveSaveTasks.containsKey(loadedId)

        /**
         * @return true if a load task for this loader id is still running.
         */
        fun isLoading(loadedId: Long) = sActiveLoadTasks.containsKey(loadedId)

        internal inner class LoadTaskParameters<T : BaseCachedModel>(internal var mModelClazz: Class<T>,
                                                                     internal var mQuery: QueryBuilder<T, Long>,
                                                                     internal var mArgs: Bundle?)
        internal inner class SaveTaskParameters<T : BaseCachedModel>(internal var mModelClazz: Class<T>,
                                                                     internal var mContent: T,
                                                                     internal var mUserArgs: Bundle?)

        internal inner class UpdateTaskParameters<T : BaseCachedModel>(internal var mModelClazz: Class<T>,
                                                                       internal var mQuery: PreparedUpdate<T>)

        internal inner class DeleteTaskParameters<T : BaseCachedModel>(internal var mModelClazz: Class<T>,
                                                                       internal var mQuery: PreparedDelete<T>)

        /**
         * Helper class allowing custom runnable processing in the background to manipulate database models locally.
         */
        internal inner class CustomOperationTaskParameters(runnable: RunnableExt, internal var mArgs: Any?) {
            // Strong reference keeping the runnable alive until the queued task has run it.
            internal var mRunnable: RunnableExt = runnable
        }

        companion object {
            private const val TAG = "Edit"
            /**
             * These maps hold running tasks keyed by loader id. The checks above only test for a
             * key, so they cannot tell apart two tasks that share an id.
             */
            private val sActiveSaveTasks = ConcurrentHashMap<Long, SaveContentTask<*>>()
            private val sActiveLoadTasks = ConcurrentHashMap<Long, LoadContentTask<*>>()
            private val sActiveUpdateTasks = ConcurrentHashMap<Long, UpdateContentTask<*>>()
            @JvmField internal val sActiveDeleteTasks = ConcurrentHashMap<Long, DeleteContentTask<*>>()
            private val sActiveCustomContentOperationTasks = ConcurrentHashMap<Long, CustomOperationTask>()
        }
    }

    companion object {

        /**
         * Set once by createInstance and never cleared here, so later createInstance calls ignore
         * their arguments.
         */
        private var sInstance: Content? = null
        private var sEditInstance: Edit? = null

        private val sInstanceLock = Any()
        private val sEditInstanceLock = Any()

        @JvmStatic
        @Synchronized
        fun createInstance(context: Context, daoSupport: DaoSupport): Content {
            // Returns the existing instance if there is one; otherwise it builds one from
            // daoSupport and keeps it.
            return sInstance ?: Content(context, daoSupport).also { sInstance = it }
        }

        @JvmStatic
        fun get() : Content {
            // Throws IllegalStateException until createInstance has run, so every DAO lookup and
            // Edit task depends on that call having happened first.
            synchronized(sInstanceLock) {
                sInstance?.let {
                    return it
                }
                throw IllegalStateException("ContentHelper instance invalid")
            }
        }
    }
}
