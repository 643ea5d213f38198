package com.evvinex.caredroid.careapp.content

import android.content.Context
import com.evvinex.caredroid.CareDroidException

/**
 * Contract exposed to manipulate the database content at a larger scale.
 */
interface DatabaseSupport {

    /**
     * Migrate the old account keys.
     */
    fun migrateOldAccountKeys(context: Context)

    /**
     * Pass the information about if a database reconciliation should be performed. It is up to the
     * receiver to understand and decide how to handle this event.
     */
    fun onDatabaseReconciliationRequired(exception: CareDroidException)

    /**
     * Returns true only if a reconciliation was actually carried out, meaning local data was
     * dropped and must be synced again.
     */
    fun reconcileDatabase(context: Context): Boolean

    /**
     * After having successfully migrated databases, this method will be called and expose part of
     * the database operation which should be performed once the data are cleaned. Those actions
     * may be executed depending on the event.
     */
    fun handlePostPostMigrationSteps(context: Context, forceSyncContentTypes: Set<Int>, forceSyncPrefetchConnectors: Boolean, cleanupAlarms: Boolean)

    /**
     * Post an exception on the analytics tool for further interpretation.
     */
    fun trackDatabaseUpgradeFailure(e: Exception)
}
