/*
 * Supplies the tracker list presenter and keeps it in the ViewModelStore of the given activity or
 * fragment, so one instance outlives configuration changes. Invoking it asks ViewModelProvider for
 * a TrackerViewerListPresenter. The inner Factory builds one only when the store holds none, runs
 * the optional hooks on it, and then initializes it with the application and the SavedStateHandle.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner
import com.talmetec.amalia.core.BasePresenter

class TrackersViewerListPresenterProvider(private val externalHooks: ((BasePresenter) -> Unit)?,
                                          private val lifecycleOwner: LifecycleOwner,
                                          private val savedStateRegistryOwner: SavedStateRegistryOwner,
                                          private val defaultArgs: Bundle?) : () -> BasePresenter {

    private inner class Factory(owner: SavedStateRegistryOwner,
                                defaultArgs: Bundle?) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {

            val presenter: BasePresenter = TrackerViewerListPresenter()

            // Hooks run before initialization, so a URI set by
            // TrackersViewerListPresenterInitializer is already present when initializePresenter
            // runs.
            externalHooks?.invoke(presenter)

            presenter.initializePresenter(lifecycleOwner.application, handle)

            // key and modelClass are ignored; the cast holds because invoke only requests
            // TrackerViewerListPresenter.
            @Suppress("UNCHECKED_CAST")
            return presenter as VM
        }
    }

    override fun invoke(): BasePresenter {

        // A new factory is built on each call, but ViewModelProvider uses it only when no
        // presenter is stored yet.
        val factory = Factory(savedStateRegistryOwner, defaultArgs)
        val owner = lifecycleOwner

        // The presenter is kept in the view model store of the hosting activity or fragment
        return when (owner) {
            is FragmentActivity -> ViewModelProvider(owner, factory).get(TrackerViewerListPresenter::class.java)
            is Fragment -> ViewModelProvider(owner, factory).get(TrackerViewerListPresenter::class.java)
            else -> error("Unsupported lifecycle owner detected.")
        }
    }
}
