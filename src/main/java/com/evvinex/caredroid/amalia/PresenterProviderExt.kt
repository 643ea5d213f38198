/*
 * Kotlin fragments declare their presenter as a delegated property, and the lookup runs on first
 * read, not at declaration.
 */
package com.evvinex.caredroid.amalia

import androidx.fragment.app.Fragment
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.providePresenter

/**
 * The presenter of type [T] of this fragment, kept across configuration changes. Made on first use
 * by [presenterCreator] (by default the no-argument constructor); presenters with a module uri get
 * the fragment's uri ([PresenterUriSetter]) before they are initialized.
 */
inline fun <reified T : BasePresenter> Fragment.presenterProviderExt(
    noinline presenterCreator: (() -> T)? = null
): Lazy<T> = lazy {
    // The key is T's class name, so every property of the same type in one fragment gets the same
    // presenter. The default creator needs a no-argument constructor and throws on first read if T
    // has none.
    providePresenter(this, T::class.java.name, PresenterUriSetter(this),
        presenterCreator ?: { T::class.java.getDeclaredConstructor().newInstance() })
}
