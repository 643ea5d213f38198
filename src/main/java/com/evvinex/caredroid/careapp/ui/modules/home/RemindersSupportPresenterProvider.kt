package com.evvinex.caredroid.careapp.ui.modules.home

import androidx.lifecycle.ViewModelProvider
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
        return when {
            current is FragmentActivity -> current.viewModelStore.get<RemindersSupportPresenter>(factory)
            current is Fragment -> current.viewModelStore.get<RemindersSupportPresenter>(factory)
            else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
        }
    }

    // Looks up the presenter under the default ViewModelProvider key, creating and storing it if absent.
    private inline fun <reified B : BasePresenter> ViewModelStore.get(factory: RemindersSupportPresenterFactory): B {
        val canonicalName = B::class.java.canonicalName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // Same key format ViewModelProvider uses by default, so a presenter fetched through a
        // plain ViewModelProvider for this class shares the stored entry.
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
        // ViewModelProvider reuses a stored presenter of that type (telling the factory of the
        // requery) or creates, stores and returns a new one, clearing any other entry under the key.
        return ViewModelProvider(this, factory).get(key, B::class.java)
    }
}
