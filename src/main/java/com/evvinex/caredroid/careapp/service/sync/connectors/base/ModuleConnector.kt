/*
 * Restricts the delete, create and update queries to rows whose mParentColumnName column equals
 * the parent's localId, so syncing one parent pushes only that parent's children. Each override
 * appends the condition to the shared filters of BaseModuleConnector. The parent here must itself
 * be a cached model, which supplies the localId used in the filter.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

abstract class ModuleConnector<T : BaseCachedModel, S : BaseCachedModel> (

        mName: String,
        api: ModuleApi<T, S>?,
        val mParentColumnName: String,
        withPushNotification: Boolean

)
    :
        BaseModuleConnector<T, S>(api, withPushNotification) {

    override fun queryDeletedEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        // Appended with and(), so the parent filter adds to the draft and editing checks rather
        // than replacing them.
        return super.queryDeletedEntities(parent, updateBuilder).and().eq(mParentColumnName, parent.localId);
    }

    override fun queryDirtyEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        return super.queryDirtyEntities(parent, updateBuilder).and().eq(mParentColumnName, parent.localId);
    }

    override fun queryNewEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        return super.queryNewEntities(parent, updateBuilder).and().eq(mParentColumnName, parent.localId);
    }
}
