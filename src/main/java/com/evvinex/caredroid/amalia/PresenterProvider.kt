/*
 * Obtains a presenter as a view model scoped to the given activity or fragment. A saved-state
 * factory builds it from the creator, applies the optional hooks, then initializes it with the
 * application and saved-state handle.
 */
package com.evvinex.caredroid.amalia

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner
import com.talmetec.amalia.core.BasePresenter

/**
 * Provide a [BasePresenter] from a presenter creator
 */
class PresenterProvider constructor(private val externalHooks: ((BasePresenter) -> Unit)?,
                                    private val lifecycleOwner: LifecycleOwner,
                                    private val savedStateRegistryOwner: SavedStateRegistryOwner,
                                    private val defaultArgs: Bundle?,
                                    private val presenterCreator: () -> BasePresenter) : () -> BasePresenter {

    override fun invoke(): BasePresenter {
        val viewModelFactory = object : AbstractSavedStateViewModelFactory(
                savedStateRegistryOwner,
                defaultArgs) {
            // Called only when the owner has no stored presenter yet, so creation, hooks and
            // initialization run once per owner.
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                val presenter: BasePresenter = presenterCreator()
                externalHooks?.invoke(presenter)
                // Fragments reach the application through their host activity; other owners are
                // cast to FragmentActivity.
                presenter.initializePresenter(if (lifecycleOwner is Fragment) lifecycleOwner.requireActivity().application else (lifecycleOwner as FragmentActivity).application, handle)
                return presenter as T
            }
        }

        // The lookup always uses BasePresenter's class as key, so each owner keeps at most one
        // presenter from this lookup.
        return when (lifecycleOwner) {
            is FragmentActivity -> ViewModelProvider(lifecycleOwner, viewModelFactory)[BasePresenter::class.java]
            is Fragment -> ViewModelProvider(lifecycleOwner, viewModelFactory)[BasePresenter::class.java]
            else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
        }
    }
}
