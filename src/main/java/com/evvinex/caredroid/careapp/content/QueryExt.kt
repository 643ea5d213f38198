/*
 * Looks up T's DAO through Content and lets block add conditions or ordering to its query builder.
 * It then runs the query and returns the matching rows; an empty block returns every row.
 */
package com.evvinex.caredroid.careapp.content

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.stmt.QueryBuilder

/**
 * Runs, on the calling thread, a query on T's table that [block] builds, e.g.
 * `queryItemsOf<Medication> { where().eq("person_local_id", id) }`.
 */
inline fun <reified T : BaseCachedModel> queryItemsOf(block: QueryBuilder<T, Long>.() -> Unit): List<T> {
    val queryBuilder = Content.get().getBaseDao<T, BaseDao<T>>(T::class.java).queryBuilder()
    queryBuilder.block()
    return queryBuilder.query()
}
