/*
 * Fetches or builds a fragment's presenter through the fragment's ViewModelProvider with a
 * saved-state factory, so the presenter's SavedStateHandle starts from the fragment arguments. The
 * factory runs only when nothing is stored under the key, so hooks and initialization happen once
 * per presenter, not once per fragment instance.
 */
package com.talmetec.amalia.core

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The presenter of type [T] of this fragment, kept across configuration changes: made on first use
 * with its no-argument constructor, given to [externalHooks], then initialized.
 */
inline fun <reified T : BasePresenter> Fragment.presenterProviderExt(
    noinline externalHooks: (BasePresenter.() -> Unit)? = null
): Lazy<T> = lazy {
    // The class name is the key, so a fragment holds one presenter per presenter class.
    providePresenter(this, T::class.java.name, externalHooks) { T::class.java.getDeclaredConstructor().newInstance() }
}

/**
 * The presenter stored under [key] in [fragment]'s view model store; when there is none yet, the
 * one [presenterCreator] makes, given to [externalHooks] and then initialized with the application
 * context and the fragment's saved state (its arguments as defaults).
 */
fun <T : BasePresenter> providePresenter(
    fragment: Fragment,
    key: String,
    externalHooks: ((BasePresenter) -> Unit)?,
    presenterCreator: () -> T
): T {
    val defaultArgs: Bundle? = fragment.arguments
    val factory = object : AbstractSavedStateViewModelFactory(fragment, defaultArgs) {
        override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
            // The key and modelClass are ignored; the instance always comes from presenterCreator.
            val presenter = presenterCreator()
            externalHooks?.invoke(presenter)
            // requireContext throws IllegalStateException if the fragment is not attached at this
            // moment.
            presenter.initializePresenter(fragment.requireContext().applicationContext, handle)
            @Suppress("UNCHECKED_CAST")
            return presenter as VM
        }
    }
    // The provider is asked for BasePresenter, so a stored presenter of another type under this
    // key fails only where the result is used as T.
    @Suppress("UNCHECKED_CAST")
    return ViewModelProvider(fragment, factory).get(key, BasePresenter::class.java) as T
}
