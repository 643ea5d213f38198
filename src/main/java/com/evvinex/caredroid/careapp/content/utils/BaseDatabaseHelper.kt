/*
 * ORMLite open helper shared by the app's databases. onCreate and dropAndCreate both build their
 * tables from the same models array, and getDaoEx returns the typed DAO.
 * startDatabaseUpgradeIfNeeded forces the database open, so creation or upgrade happens at that
 * call. Failures there go to the optional DatabaseSupport, and subclasses steer the response
 * through reconciliationRequired.
 */
package com.evvinex.caredroid.careapp.content.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.transition.whenLoggable
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.DatabaseSupport
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * One SQLite database of the app, holding one table for each of [models]. Each model class names
 * its own [BaseDao] subclass, which [getDaoEx] hands out. Subclasses decide how an older schema
 * is upgraded.
 */
abstract class BaseDatabaseHelper(
        val context: Context,
        val databaseSupport: DatabaseSupport?,
        databaseName: String,
        databaseVersion: Int,
        val models: Array<Class<out BaseCachedModel>>
) : OrmLiteSqliteOpenHelper(context, databaseName, null, databaseVersion) {

    /**
     * Whether a failure to open or upgrade this database asks [databaseSupport] for a
     * reconciliation (its data dropped and synced again).
     */
    abstract val reconciliationRequired: Boolean

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        whenLoggable(TAG_DB, "${javaClass.simpleName} -> onCreate")
        createTables(connectionSource)
    }

    /**
     * The DAO of [clazz], created once per connection source and cached by ORMLite.
     */
    fun <T : BaseCachedModel> getDaoEx(clazz: Class<T>): BaseDao<T> {
        // Relies on each model naming a BaseDao subclass as its DAO class; the returned type is
        // not checked here.
        return getDao<BaseDao<T>, T>(clazz)
    }

    /**
     * Drops the table of every model, ignoring tables that do not exist, and creates them again
     * empty.
     */
    fun dropAndCreate(connectionSource: ConnectionSource) {
        // The raw Class<Any> cast only satisfies dropTable's generic signature. Every model's
        // table is dropped, in array order, before any table is recreated.
        models.forEach { TableUtils.dropTable<Any, Any>(connectionSource, it as Class<Any>, true) }
        createTables(connectionSource)
    }

    /**
     * Opens the database for writing, which creates it or runs [onUpgrade] when its version is
     * older than this helper's. A failure is reported to [databaseSupport] instead of thrown.
     */
    fun startDatabaseUpgradeIfNeeded() {
        try {
            // The value is discarded; only the side effect of opening matters.
            writableDatabase
        } catch (e: Exception) {
            whenLoggable(TAG_DB, "${javaClass.simpleName} -> startDatabaseUpgradeIfNeeded() -> failure: $e")
            // A failure is always reported for tracking. Reconciliation is requested only by
            // helpers that ask for it, and nothing is reported when databaseSupport is null.
            databaseSupport?.trackDatabaseUpgradeFailure(e)
            if (reconciliationRequired) {
                databaseSupport?.onDatabaseReconciliationRequired(CareDroidException.convert(e))
            }
        }
    }

    private fun createTables(connectionSource: ConnectionSource) {
        models.forEach { TableUtils.createTableIfNotExists(connectionSource, it) }
    }

    companion object {
        private const val TAG_DB = "CZDb"
    }
}
