/*
 * Callable giving the SearchPresenter held in an activity's or fragment's view model store. Only
 * the first call on a store builds one: a new SearchPresenter is passed to the external hooks,
 * then initialized with the owner's application and a SavedStateHandle. The toolbar plays no part,
 * so unlike the toolbar presenter this one takes no navigation type.
 */
package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner

import com.evvinex.caredroid.careapp.ui.modules.search.SearchPresenter

/**
 * Provides the [SearchPresenter] kept in the view model store of the lifecycle owner.
 */
@Suppress("UNCHECKED_CAST")
class AppToolbarSearchPresenterProvider(
        private val externalHooks: ((SearchPresenter) -> Unit)?,
        private val lifecycleOwner: LifecycleOwner,
        private val savedStateRegistryOwner: SavedStateRegistryOwner,
        private val defaultArgs: Bundle?
) : () -> SearchPresenter {
    /**
     * An existing SearchPresenter in the store is returned as is; hooks and initialization run
     * only when it is first created.
     */
    override fun invoke(): SearchPresenter {
        // The handle draws on savedStateRegistryOwner and defaultArgs; the store below draws on
        // lifecycleOwner.
        val factory = object : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, defaultArgs) {
            // Every request yields a SearchPresenter whatever modelClass is, which fits because
            // get below passes SearchPresenter's class.
            override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
            ): T = SearchPresenter().apply {

                // Call hooks for subscriptions (filters, thread selector etc)
                externalHooks?.invoke(this)
            }.apply {
                // Initialization of the presenter takes most of a SavedStateViewModel so the redux-like presenter
                // states are saved in-between config changes & purged when ViewModel is no longer in use
                initializePresenter(lifecycleOwner.application, handle)
            } as T
        }

        // Any lifecycle owner other than an activity or fragment throws.
        val store = when (lifecycleOwner) {
            is FragmentActivity -> lifecycleOwner.viewModelStore
            is Fragment -> lifecycleOwner.viewModelStore
            else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
        }
        // Creation reads the owner's application, so a fragment must be attached at that moment.
        return ViewModelProvider(store, factory).get(SearchPresenter::class.java)
    }
}
