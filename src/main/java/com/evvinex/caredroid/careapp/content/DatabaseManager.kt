package com.evvinex.caredroid.careapp.content

import android.content.Context
import androidx.transition.whenLoggable
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.content.utils.BaseDatabaseHelper
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.field.DataPersisterManager

/**
 * Class describing the different databases present in the app and their activities.
 * A database manager uses one or more [BaseDatabaseHelper] to retrieve the [BaseDao].
 * By default, two databases are managed, one for the core functionalities
 * and a second one for the Community tab.
 */
object DatabaseManager : DatabaseSupport, DaoSupport {

    /**
     * Order sets precedence in helper(): the first helper that lists a class is used.
     */
    private val helpers : ArrayList<BaseDatabaseHelper>

    init {
        // Persisters must be registered before any helper or DAO is created, hence in init.
        DataPersisterManager.registerDataPersisters(*ContentType.MODELS_PERSISTER)
        helpers = ArrayList()
    }

    /**
     * Close the databases and delete them, this should be done after the caches are flushed.
     */
    @Synchronized
    fun closeDatabases() {
        // Closing the helpers alone leaves DAOs cached; clearing the cache keeps stale DAOs from
        // outliving their connections.
        helpers.forEach { it.close(); it.context.deleteDatabase(it.databaseName) }
        DaoManager.clearCache()
        // A closed helper keeps its closed connection: new helpers take their places and open new,
        // empty databases on the next query.
        val context = helpers.firstOrNull()?.context ?: return
        helpers.clear()
        EvviNexDatabaseHelper.INSTANCE = null
        CommunityDatabaseHelper.INSTANCE = null
        initialize(context)
    }

    override fun handlePostPostMigrationSteps(
            context: Context,
            forceSyncContentTypes: Set<Int>,
            forceSyncPrefetchConnectors: Boolean,
            cleanupAlarms: Boolean
    ) {
        // Any failure is swallowed, so a faulty alarm cleanup or force-sync setup never aborts the
        // migration that called this.
        try {
            if (cleanupAlarms) {
                whenLoggable("CZDb", "Cleaning up alarms")
                AlarmManager.cleanupAlarms(context)
            }
            if (forceSyncContentTypes.isNotEmpty() || forceSyncPrefetchConnectors) {
                // Same condition as the first half of the check above; passed on so the receiver
                // knows whether the content type list applies.
                val forceSyncByContentType = !forceSyncContentTypes.isEmpty()
                whenLoggable("CZDb", "Applying force sync, " +
                        "forceSyncByContentType: $forceSyncByContentType, " +
                        "content types: $forceSyncContentTypes, " +
                        "forceSyncPrefetchConnectors: $forceSyncPrefetchConnectors")
                // Spread as varargs; when only prefetch connectors force the sync, the list is
                // empty.
                forceSyncContentTypes.toTypedArray().let {
                    AccountServiceHelper.setForceSyncOnStartupType(context, AccountServiceHelper.ForceSyncOnStartupParameters.build(
                            forceSyncByContentType,
                            forceSyncPrefetchConnectors,
                            *it
                    ))
                }
            }
        } catch (e: Exception) {
            /* no-op */
        }
    }

    /**
     * Return the helper whose models contain [clazz].
     */
    @Synchronized
    fun helper(clazz: Class<out BaseCachedModel>) : BaseDatabaseHelper {
        // Throws NoSuchElementException if no helper lists the class, including before initialize.
        return helpers.first { it.models.contains(clazz) }
    }

    /**
     * Register the database helpers.
     */
    @Synchronized
    fun initialize(context: Context) {
        // No guard against repeated calls: a second call appends duplicate helpers, but the
        // earlier ones keep winning in helper().
        with(helpers) {
            // The core helper is added first, so its models take precedence over the community
            // helper's.
            add(EvviNexDatabaseHelper.createInstance(context, this@DatabaseManager))
            add(CommunityDatabaseHelper.getInstance(context))
        }
    }

    override fun migrateOldAccountKeys(context: Context) {
        AccountServiceHelper.migrateOldKeys(context)
    }

    /**
     * An exception occurred during performing a query on the database. The event is passed to the
     * [com.evvinex.caredroid.careapp.controller.SessionController] class.
     */
    override fun onDatabaseReconciliationRequired(exception: CareDroidException) {
        SessionController.getInstance().onDatabaseReconciliationRequired(exception)
    }

    /**
     * This method should be called during the needs for a database reconciliation. It should
     * not lock the UI thread for to long as the analysis will be performed.
     */
    override fun reconcileDatabase(context: Context): Boolean {
        whenLoggable("CZDb", "reconcileDatabase()")
        // Any faulty table deletes the database dependencies; false means every table queried
        // cleanly and nothing changed.
        val reconciliation = DatabaseReconciliation.reconcileDatabaseIfNecessary(context)
        if (reconciliation) {
            whenLoggable("CZDb", "Found faulty tables, subsequent sync required to fill database again.")
            Analytics.builder().debug().apply {
                customProperty("Name", "Database reconciliation")
                trackEvent()
            }
        }
        return reconciliation
    }

    /**
     * During an attempt to upgrade the database, an exception occurred.
     */
    override fun trackDatabaseUpgradeFailure(e: Exception) {
        // The exception is logged as its toString() only, without the stack trace.
        Analytics.builder().debug().apply {
            customProperty("Name", "Database upgrade failed")
            customProperty("Exception", e.toString())
            trackEvent()
        }
    }
}
