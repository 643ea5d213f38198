/*
 * Same query path as queryItemsOf but without reification: the receiver KClass supplies the Java
 * class for the DAO lookup, so it can be called with a KClass held at runtime.
 */
package com.evvinex.caredroid.careapp.content.presenters

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.stmt.QueryBuilder
import kotlin.reflect.KClass

/**
 * Runs, on the calling thread, a query on this model's table that [block] builds, e.g.
 * `Medication::class.query { qb -> qb.where().eq("is_deleted", false) }`.
 */
fun <T : BaseCachedModel> KClass<T>.query(block: (QueryBuilder<T, Long>) -> Unit): List<T> {
    val queryBuilder = Content.get().getBaseDao<T, BaseDao<T>>(java).queryBuilder()
    block(queryBuilder)
    return queryBuilder.query()
}
