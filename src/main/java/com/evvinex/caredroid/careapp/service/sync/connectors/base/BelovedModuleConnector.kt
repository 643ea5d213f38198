/*
 * Narrows the base connector's queries for deleted, dirty and new rows to one person. It ANDs an
 * equality between mParentColumnName and the parent's localId onto each Where the base builds. The
 * api is cast to ModuleApi for the base class, so it must be one or null.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

/**
 * Connector for the records of one person (a beloved): S is the person, T the record, A its API.
 * Like ModuleConnector, it limits every push query to the rows whose parent column (for example
 * "person_local_id") holds the person's localId.
 */
abstract class BelovedModuleConnector<S : Person, T : BaseCachedModel, A> (

        mName: String,
        api: A?,
        val mParentColumnName: String,
        withPushNotification: Boolean

)
    :
        BaseModuleConnector<T, S>(api as ModuleApi<T, S>?, withPushNotification) {

    override fun queryDeletedEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        // For example, with column person_local_id and a parent whose localId is 5, the base
        // condition becomes base AND person_local_id = 5. The dirty and new queries below narrow
        // the same way.
        return super.queryDeletedEntities(parent, updateBuilder).and().eq(mParentColumnName, parent.localId)
    }

    override fun queryDirtyEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        return super.queryDirtyEntities(parent, updateBuilder).and().eq(mParentColumnName, parent.localId)
    }

    override fun queryNewEntities(parent: S, updateBuilder: QueryBuilder<T, Long>): Where<T, Long> {

        return super.queryNewEntities(parent, updateBuilder).and().eq(mParentColumnName, parent.localId)
    }
}
