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
 * This class performs database I/O on the I/O pool and then sets the result on the UI dispatcher.
 */
class QueryListMutatableLiveData<T : BaseCachedModel>(val qb: QueryBuilder<T, *>) : MutableLiveData<List<T>>() {

    /**
     * Each call launches a new independent query, and overlapping calls may finish in any order.
     */
    fun query() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // Runs the query on the I/O pool so database access stays off the main thread.
            val list = qb.query()
            withContext(UI_DISPATCHER) {
                // The value is set on the UI dispatcher, so observers get the list on the main
                // thread.
                value = list
            }
        }
    }
}
