package com.evvinex.caredroid.careapp.ui.modules.home

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner

import com.evvinex.caredroid.careapp.content.presenters.RemindersSupportPresenter
import com.talmetec.amalia.core.BasePresenter

class RemindersSupportPresenterProvider(val externalHooks: ((BasePresenter) -> Unit)?,
                                        val lifecycleOwner: LifecycleOwner,
                                        val savedStateRegistryOwner: SavedStateRegistryOwner,
                                        val defaultArgs: Bundle?) : (() -> BasePresenter) {

    /**
     * Returns the presenter stored in the owner's ViewModelStore, so it survives configuration
     * changes for as long as that store lives.
     */
    override fun invoke(): BasePresenter {
        val factory = RemindersSupportPresenterFactory(this, savedStateRegistryOwner, defaultArgs)
        val current = lifecycleOwner

        // Only activities and fragments carry a ViewModelStore here; any other LifecycleOwner
        // throws IllegalStateException.
        val result = when {
            current is FragmentActivity -> current.viewModelStore.get<RemindersSupportPresenter>(factory)
            current is Fragment -> current.viewModelStore.get<RemindersSupportPresenter>(factory)
            else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
        }

        return result
    }

    // Looks up the presenter under the default ViewModelProvider key, creating and storing it if absent.
    private inline fun <reified B : BasePresenter> ViewModelStore.get(factory: RemindersSupportPresenterFactory): B {
        val canonicalName = B::class.java.canonicalName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // Same key format ViewModelProvider uses by default, so a presenter fetched through a
        // plain ViewModelProvider for this class shares the stored entry.
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
        var viewModel = mMap.get(key)
        // isInstance is false for null, so a missing entry or one of another type falls through to
        // creation.
        if (B::class.java.isInstance(viewModel)) {
            // An existing presenter is reused as-is; the factory is only told about the requery
            // and creates nothing.
            factory.onRequery(viewModel!!)
        } else {
            viewModel = factory.create(key, B::class.java)
            val oldViewModel = mMap.put(key, viewModel)
            // Any entry of a different type under this key is replaced and then cleared, so it
            // never outlives its removal.
            oldViewModel?.onCleared()
        }
        return viewModel as B
    }
}
