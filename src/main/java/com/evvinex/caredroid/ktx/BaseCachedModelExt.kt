/*
 * Writes a cached model through its data-access object on the I/O pool, suspending the caller
 * until the write returns.
 */
package com.evvinex.caredroid.ktx

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

suspend fun BaseCachedModel.saveToDatabaseAsync(notifyObservers: Boolean) = withBackgroundDispatcher {
    // The DAO is looked up by runtime class, so each subclass gets its own.
    val dao = Content.get().getSyncableDao(this@saveToDatabaseAsync.javaClass, notifyObservers)
    dao.createOrUpdate(this@saveToDatabaseAsync)
}
