package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.fragment.app.Fragment

/**
 * V is not used by the constructor; the creator may return null.
 */
class JavaViewModelProvider<V : BaseViewModel>(val fragment: Fragment,
                                               val viewModelCreator: () -> BaseViewModel?
) {

    /**
     * The view model kept in the fragment's activity store, made by [viewModelCreator] the first
     * time; the cast to V assumes the creator makes a V.
     */
    @Suppress("UNCHECKED_CAST")
    fun provide(): V = ProvidedViewModelLambda(fragment, this).invoke() as V
}
