/*
 * Lazy factories for query-backed LiveData. Each one looks up T's DAO through Content, wraps a
 * fresh query builder in the LiveData and calls query() once, on first access of the Lazy rather
 * than at declaration.
 */
package com.evvinex.caredroid.careapp.content.livedata

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

/**
 * A lazily made [QueryMutatableLiveData] over the first row of T's table; it starts its first
 * query when it is made, and is queried again through [QueryMutatableLiveData.query].
 */
inline fun <reified T : BaseCachedModel> queryItemLazy(): Lazy<QueryMutatableLiveData<T>> = lazy {
    // The builder has no conditions, so the first query covers the whole table.
    QueryMutatableLiveData(Content.get().getBaseDao<T, BaseDao<T>>(T::class.java).queryBuilder()).apply { query() }
}

/**
 * A lazily made [QueryListMutatableLiveData] over all rows of T's table; it starts its first query
 * when it is made, and is queried again through [QueryListMutatableLiveData.query].
 */
inline fun <reified T : BaseCachedModel> queryItemsLazy(): Lazy<QueryListMutatableLiveData<T>> = lazy {
    QueryListMutatableLiveData(Content.get().getBaseDao<T, BaseDao<T>>(T::class.java).queryBuilder()).apply { query() }
}
