/*
 * Keeps the main app database as one shared helper, built on the common helper base with the
 * EVVINEX_MODELS schema and a DatabaseSupport. createInstance must run before getInstance, because
 * getInstance asserts the instance is non-null. Upgrades are delegated to ContentUpdater, and any
 * failure is reported to the database support for reconciliation instead of being thrown.
 */
package com.evvinex.caredroid.careapp.content

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.transition.whenLoggable

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.content.utils.BaseDatabaseHelper
import com.j256.ormlite.support.ConnectionSource

class EvviNexDatabaseHelper(context: Context,
                             databaseSupport: DatabaseSupport) : BaseDatabaseHelper(
        context,
        databaseSupport,
        DATABASE_NAME,
        DATABASE_VERSION,
        EVVINEX_MODELS
) {

    /**
     * True here, while the community helper reports false.
     */
    override val reconciliationRequired: Boolean = true

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource,
                           oldVersion: Int, newVersion: Int) {
        whenLoggable(TAG_DB, "EvviNexDatabaseHelper -> onUpgrade")
        try {
            ContentUpdater.onUpgrade(context, database, connectionSource, oldVersion, newVersion, databaseSupport)
            whenLoggable(TAG_DB, "EvviNexDatabaseHelper -> onUpgrade() -> success")
        } catch (exception: Exception) {
            whenLoggable(TAG_DB, "EvviNexDatabaseHelper -> onUpgrade() -> failure")
            // After reporting, the exception is swallowed, so onUpgrade returns normally.
            databaseSupport?.onDatabaseReconciliationRequired(CareDroidException.convert(exception))
        }
    }

    companion object {

        private const val DATABASE_NAME = "czapp.db"
        private const val DATABASE_VERSION = 2
        private const val TAG_DB = "CZDb"

        private val TAG = EvviNexDatabaseHelper::class.java.simpleName
        @JvmStatic
        val databaseVersion: Int
            get() = DATABASE_VERSION
        @SuppressLint("StaticFieldLeak")
        @JvmField
        @Volatile
        var INSTANCE: EvviNexDatabaseHelper? = null
        @JvmStatic
        @Synchronized
        fun getInstance(): EvviNexDatabaseHelper {
            // Throws a NullPointerException if createInstance has not run yet.
            return INSTANCE!!
        }
        @Synchronized
        fun createInstance(context: Context, databaseSupport: DatabaseSupport) : EvviNexDatabaseHelper {
            if (INSTANCE == null) {
                INSTANCE = EvviNexDatabaseHelper(context, databaseSupport)
            }
            return INSTANCE!!
        }
    }
}
