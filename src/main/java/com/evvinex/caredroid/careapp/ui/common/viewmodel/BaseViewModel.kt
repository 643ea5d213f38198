/*
 * Base view model that publishes view states through one LiveData and takes part in DAO change
 * notifications. DAO listeners are registered only when registerListeners runs, which the factory
 * does right after creating the model, and they are unregistered in onCleared. By default no model
 * classes are observed, and content changes are forwarded to a shared extension handler.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.transition.onContentChanged as defaultOnContentChanged
import androidx.transition.registerDaoListeners
import androidx.transition.unregisterDaoListeners
import com.evvinex.caredroid.careapp.content.dao.BaseCacheModelDaoObserver
import com.evvinex.caredroid.careapp.content.dao.DaoObserverRegistration
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.evvinex.caredroid.networksupport.NetworkController
import kotlinx.coroutines.withContext

abstract class BaseViewModel : ViewModel(), BaseCacheModelDaoObserver, DaoObserverRegistration {

    val viewStatusLiveData: MutableLiveData<ViewStateChange> = MutableLiveData()

    /**
     * Returns false and posts NoNetwork when offline. It sets the value directly, so it must be
     * called on the main thread.
     */
    fun ensureNetworkConnectivity(): Boolean {
        return if (NetworkController.getInstance().isOnline) {
            true
        } else {
            viewStatusLiveData.value = ViewStateChange.NoNetwork
            false
        }
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> {
        return emptyList<Class<out BaseCachedModel>>()
    }

    override fun onCleared() {
        this.unregisterDaoListeners(this)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        this.defaultOnContentChanged(dataClass)
    }

    open fun registerListeners() {
        this.registerDaoListeners(this)
    }

    /**
     * Switches to UI_DISPATCHER first because LiveData.setValue must run on the main thread, so
     * suspending callers on other dispatchers can post safely.
     */
    suspend fun updateViewState(change: ViewStateChange) {
        withContext(UI_DISPATCHER) {
            viewStatusLiveData.value = change
        }
    }
}
