package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.fragment.app.Fragment

/**
 * V is not used by the constructor; the creator may return null.
 */
class JavaViewModelProvider<V : BaseViewModel>(val fragment: Fragment,
                                               val viewModelCreator: () -> BaseViewModel?
)
