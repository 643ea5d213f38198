/*
 * Builds the adherence progress card presenter as a ViewModel scoped to an activity or fragment,
 * so one instance outlives configuration changes. invoke makes a saved-state factory and asks
 * ViewModelProvider for the presenter. Only when no stored instance exists does create run: it
 * constructs the presenter, passes it to the optional hook, then initializes it with the
 * application and a SavedStateHandle. provideAdherenceProgressCardPresenter wraps all of this in
 * lazy, so nothing is resolved before first access.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.application
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evvinex.caredroid.amalia.PresenterUriSetter
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.talmetec.amalia.core.BasePresenter

class AdherenceProgressCardPresenterProvider(
    private val externalHooks: ((BasePresenter) -> Unit)?,
    private val lifecycleOwner: LifecycleOwner,
    private val savedStateRegistryOwner: SavedStateRegistryOwner,
    private val defaultArgs: Bundle?
) :
    () -> AdherenceProgressCardPresenter {

    inner class ViewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?) :
        AbstractSavedStateViewModelFactory(owner, defaultArgs) {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            val viewModel = AdherenceProgressCardPresenter("Medication list")
            // The hook runs before initializePresenter, so a uri it sets is already there during
            // initialization.
            externalHooks?.invoke(viewModel)
            viewModel.initializePresenter(lifecycleOwner.application, handle)
            return viewModel as T
        }
    }

    override fun invoke(): AdherenceProgressCardPresenter {
        val factory = ViewModelFactory(savedStateRegistryOwner, defaultArgs)
        // Both branches behave the same; any other kind of owner throws IllegalStateException.
        return when (lifecycleOwner) {
            is FragmentActivity -> ViewModelProvider(lifecycleOwner, factory)
                .get(AdherenceProgressCardPresenter::class.java)
            is Fragment -> ViewModelProvider(lifecycleOwner, factory)
                .get(AdherenceProgressCardPresenter::class.java)
            else -> error("Unsupported lifecycle owner detected.")
        }
    }
}

/**
 * The adherence progress card presenter of this fragment, kept across configuration changes; it
 * gets the fragment's module uri before it is initialized.
 */
fun provideAdherenceProgressCardPresenter(fragment: Fragment): Lazy<AdherenceProgressCardPresenter> = lazy {
    // The fragment is both lifecycle owner and saved-state owner, and its arguments become the
    // default values of the SavedStateHandle.
    AdherenceProgressCardPresenterProvider(PresenterUriSetter(fragment), fragment, fragment, fragment.arguments)()
}
