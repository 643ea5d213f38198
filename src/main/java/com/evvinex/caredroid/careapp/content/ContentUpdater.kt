/*
 * Upgrades the schema only by adding to it. onUpgrade walks EVVINEX_MODELS and hands each model to
 * upgradeTable. That step creates the table if it is absent, reads the table's current column
 * names through existingColumns, and issues one ALTER TABLE ADD COLUMN for each ORMLite field
 * whose column is missing. Nothing is dropped or renamed, so a column that a model no longer
 * declares stays in its table. After the tables, the optional DatabaseSupport migrates old account
 * keys and then runs the post-migration steps.
 */
package com.evvinex.caredroid.careapp.content

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.transition.whenLoggable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * Brings the EvviNex database from an older schema version to the current one: every model table
 * is created if missing, and every column a model declares that its table lacks is added (with
 * its default). Rows are kept; the data the new columns stand for comes with the full sync forced
 * afterwards.
 */
internal object ContentUpdater {

    private const val TAG_DB = "CZDb"

    fun onUpgrade(context: Context, database: SQLiteDatabase, connectionSource: ConnectionSource,
                  oldVersion: Int, newVersion: Int, databaseSupport: DatabaseSupport?) {
        whenLoggable(TAG_DB, "ContentUpdater -> onUpgrade($oldVersion -> $newVersion)")
        // Each model is upgraded in turn with no catch, so an exception from one table stops the
        // loop and propagates out of onUpgrade.
        EVVINEX_MODELS.forEach { upgradeTable(database, connectionSource, it) }
        // With no DatabaseSupport only the schema changes; no key migration or resync is started.
        databaseSupport?.let {
            it.migrateOldAccountKeys(context)
            // The new columns are empty on existing rows: a full sync of every content type fills
            // them, and alarms are rebuilt from the upgraded rows.
            it.handlePostPostMigrationSteps(context, ContentType.ALL_CONTENT_TYPES, true, true)
        }
    }

    private fun upgradeTable(database: SQLiteDatabase, connectionSource: ConnectionSource,
                             modelClass: Class<out BaseCachedModel>) {
        TableUtils.createTableIfNotExists(connectionSource, modelClass)
        val dao = DaoManager.createDao(connectionSource, modelClass) as BaseDaoImpl<*, *>
        val tableInfo = dao.tableInfo
        val tableName = tableInfo.tableName
        val existingColumns = existingColumns(database, tableName)
        val databaseType = connectionSource.databaseType
        for (fieldType in tableInfo.fieldTypes) {
            if (existingColumns.contains(fieldType.columnName)) continue
            val column = StringBuilder()
            // ORMLite renders the column definition here, with its name, type and default;
            // anything it appends to the four fresh lists is not used afterwards.
            databaseType.appendColumnArg(tableName, column, fieldType, mutableListOf(), mutableListOf(),
                    mutableListOf(), mutableListOf())
            val statement = StringBuilder("ALTER TABLE ")
            databaseType.appendEscapedEntityName(statement, tableName)
            statement.append(" ADD COLUMN ").append(column)
            whenLoggable(TAG_DB, "ContentUpdater -> $statement")
            database.execSQL(statement.toString())
        }
    }

    private fun existingColumns(database: SQLiteDatabase, tableName: String): Set<String> {
        val columns = HashSet<String>()
        // PRAGMA takes the table name as an identifier, which cannot be bound as an argument.
        database.rawQuery("PRAGMA table_info(\"$tableName\")", null).use { cursor ->
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex))
            }
        }
        return columns
    }
}
