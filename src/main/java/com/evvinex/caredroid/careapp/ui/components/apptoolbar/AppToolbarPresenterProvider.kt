/*
 * Callable that returns the toolbar's presenter from the view model store of an activity or
 * fragment. On the first request, its factory builds an AppToolbarPresenter for the toolbar's
 * navigation type. It runs the external hooks on it and then initializes it with the application
 * and the SavedStateHandle. Later requests on the same store return that instance and never reach
 * the factory.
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

/**
 * Provides the [AppToolbarPresenter] kept in the view model store of the lifecycle owner.
 */
@Suppress("UNCHECKED_CAST")
class AppToolbarPresenterProvider(
        private val externalHooks: ((AppToolbarPresenter) -> Unit)?,
        private val lifecycleOwner: LifecycleOwner,
        private val savedStateRegistryOwner: SavedStateRegistryOwner,
        private val defaultArgs: Bundle?,
        private val toolbar: AppToolbar
) : () -> AppToolbarPresenter {
    /**
     * ViewModelProvider reuses an existing presenter in the store, so the factory and its hooks
     * run only on first creation, not after configuration changes.
     */
    override fun invoke(): AppToolbarPresenter {
        // The SavedStateHandle is backed by savedStateRegistryOwner and defaultArgs, whereas the
        // store below comes from lifecycleOwner.
        val factory = object : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, defaultArgs) {
            // Neither modelClass nor key is read: this factory always builds an
            // AppToolbarPresenter, and the cast to T holds because get below asks for that class.
            override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
            ): T = AppToolbarPresenter(toolbar.navigationType).apply {

                // Call hooks for subscriptions (filters, thread selector etc)
                externalHooks?.invoke(this)
            }.apply {
                // Initialization of the presenter takes most of a SavedStateViewModel so the redux-like presenter
                // states are saved in-between config changes & purged when ViewModel is no longer in use
                initializePresenter(lifecycleOwner.application, handle)
            } as T
        }

        // Only activities and fragments are supported; any other lifecycle owner throws.
        val store = when (lifecycleOwner) {
            is FragmentActivity -> lifecycleOwner.viewModelStore
            is Fragment -> lifecycleOwner.viewModelStore
            else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
        }
        // A fragment must be attached when the presenter is first built, because create reads the
        // application through its activity.
        return ViewModelProvider(store, factory).get(AppToolbarPresenter::class.java)
    }
}
