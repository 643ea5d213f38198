/*
 * Wraps the creator in a JavaViewModelProvider and a ProvidedViewModelLambda, hands them to a
 * ProvidedViewModelFactory, and asks a ViewModelProvider on this fragment for V.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Lazily provides the fragment's view model of type [V], made by [creator] the first time (the
 * factory sets its application and registers its listeners); later calls on the same fragment
 * return the stored instance.
 */
inline fun <reified V : BaseViewModel> Fragment.viewModelProvider(noinline creator: () -> V): Lazy<V> = lazy {
    val owner = ProvidedViewModelLambda(this, JavaViewModelProvider<V>(this, creator))
    // The store is keyed by V's class, so one fragment holds one V.
    ViewModelProvider(this, ProvidedViewModelFactory(owner)).get(V::class.java)
}
