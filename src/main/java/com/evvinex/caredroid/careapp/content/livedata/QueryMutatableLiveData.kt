package com.evvinex.caredroid.careapp.content.livedata

import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.j256.ormlite.stmt.QueryBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A reference to a ready made [QueryBuilder] which will be executed in the background.
 *
 * This class performs database I/O on the I/O pool and then sets the first result on the UI dispatcher.
 */
class QueryMutatableLiveData<T : BaseCachedModel>(val qb: QueryBuilder<T, *>) : MutableLiveData<T>() {

    /**
     * Each call launches an independent query, and the last one to finish sets the value.
     */
    fun query() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // queryForFirst can return null when nothing matches, and that null is then set as the
            // value.
            val first = qb.queryForFirst()
            withContext(UI_DISPATCHER) {
                value = first
            }
        }
    }
}
