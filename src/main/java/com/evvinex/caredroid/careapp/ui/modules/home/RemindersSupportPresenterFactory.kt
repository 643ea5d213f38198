/*
 * Creates a RemindersSupportPresenter for AndroidX view-model lookup: create ignores the requested
 * key and class, runs the provider's optional hooks on the new presenter, then initializes it with
 * the application and saved-state handle.
 */
package com.evvinex.caredroid.careapp.ui.modules.home

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.application
import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.evvinex.caredroid.careapp.content.presenters.RemindersSupportPresenter
import com.talmetec.amalia.core.BasePresenter

class RemindersSupportPresenterFactory(private val provider: RemindersSupportPresenterProvider,
                                       owner: SavedStateRegistryOwner,
                                       bundle: Bundle?
) : AbstractSavedStateViewModelFactory(owner, bundle) {

    public override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
        val presenter: BasePresenter = RemindersSupportPresenter()
        // Null hooks are skipped; running them first puts the values they set in place before
        // initialization.
        provider.externalHooks?.invoke(presenter)
        presenter.initializePresenter(provider.lifecycleOwner.application, handle)
        return presenter as VM
    }
}
