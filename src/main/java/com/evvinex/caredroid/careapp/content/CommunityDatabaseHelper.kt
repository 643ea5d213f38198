/*
 * Keeps the community database as one shared helper, built on the common helper base with no
 * database support object. On a schema upgrade it calls dropAndCreate rather than stepping through
 * version migrations. An upgrade failure is not thrown but passed to the session controller, which
 * is asked for reconciliation.
 */
package com.evvinex.caredroid.careapp.content

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.content.utils.BaseDatabaseHelper
import com.evvinex.caredroid.careapp.controller.SessionController
import com.j256.ormlite.support.ConnectionSource

class CommunityDatabaseHelper(context: Context) : BaseDatabaseHelper(context, null, DATABASE_NAME, DATABASE_VERSION, MODELS) {

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        val reason = "Update Community DB from $oldVersion -> $newVersion"
        Log.d(TAG_DB, reason)
        try {
            dropAndCreate(connectionSource)
            Log.d(TAG, " => Successfully updated Community DB: $oldVersion -> $newVersion")
        } catch (e: Exception) {
            Log.e(TAG, " => Failed to update Community DB: $oldVersion -> $newVersion", e)
            // The exception is swallowed here; the converted exception goes to the session
            // controller, which is told reconciliation is needed, and onUpgrade returns normally.
            SessionController.getInstance().onDatabaseReconciliationRequired(CareDroidException.convert(e))
        }
    }

    /**
     * Always false for this database, unlike the EvviNex helper, which reports true.
     */
    override val reconciliationRequired: Boolean
        get() = false

    companion object {
        private const val DATABASE_NAME = "community.db"
        private const val DATABASE_VERSION = 1
        private const val TAG_DB = "CZDb"

        @JvmField
        val TAG: String = CommunityDatabaseHelper::class.java.simpleName

        @SuppressLint("StaticFieldLeak")
        @JvmField
        @Volatile
        var INSTANCE: CommunityDatabaseHelper? = null

        @Synchronized
        fun getInstance(context: Context): CommunityDatabaseHelper {
            if (INSTANCE == null) {
                INSTANCE = CommunityDatabaseHelper(context)
            }
            return INSTANCE!!
        }
    }

}
