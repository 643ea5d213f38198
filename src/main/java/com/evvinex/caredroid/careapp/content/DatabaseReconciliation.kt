package com.evvinex.caredroid.careapp.content

import android.content.Context
import androidx.transition.whenLoggable
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.api.SessionApi
import java.sql.SQLException

/**
 * This class is used to reconcile a corrupted database when exceptions are thrown. By reconcile,
 * it is meant that the database will be entirely cleaned and will be filled again with data.
 */
internal object DatabaseReconciliation {

    /**
     * Check if the database tables are healthy or not. If not, the list will contain the tables
     * which needs to be fixed / reconciliated.
     * @return the [Class] list of errored tables.
     */
    fun getFaultyTables() = with(Content.get()) {
        // Keeps only tables whose query threw SQLException; other exception types propagate to the
        // caller instead of marking a table faulty.
        EVVINEX_MODELS.filterNot {
            var successful = true
            try {
                (getBaseDao(it as Class<BaseCachedModel>) as BaseDao<*>).queryBuilder().queryForFirst()
            } catch (e: SQLException) {
                // Querying one row is enough to see whether the table can be read at all.
                successful = false
                whenLoggable("CZDb", "Failed to query $it. Database fix required.\n$e")
                Bugsnag.leaveBreadcrumb("Failed to query $it. Database fix required.\n$e")
            }
            successful
        }
    }

    /**
     * Delete the database dependencies through [SessionApi] if faulty tables are found.
     *
     * @return true if the database was reconciled.
     */
    fun reconcileDatabaseIfNecessary(context: Context): Boolean  {
        // Deletion happens before returning true, so callers should expect a fresh sync to refill
        // the data.
        return getFaultyTables().isNotEmpty().also {
            if (it) {
                SessionApi.deleteDatabaseDependencies(context)
            }
        }
    }
}
