package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.transition.activityOrThrow

class ProvidedViewModelLambda constructor(val fragment: Fragment, val provider: JavaViewModelProvider<*>) : () -> BaseViewModel? {

    /**
     * Every call builds a fresh factory, but the factory only runs when the activity's store has
     * no model yet.
     */
    override fun invoke(): BaseViewModel? {
        val factory = ProvidedViewModelFactory(this)
        // Scoped to the activity, so fragments of the same activity share one model.
        val viewModelStore = fragment.activityOrThrow().viewModelStore

        // Reuses the model stored under its creator's key in the activity's store, otherwise creates and stores a new one
        return ViewModelProvider(viewModelStore, factory).get(
            BaseViewModel::class.java.name + ":" + provider.viewModelCreator.javaClass.name,
            BaseViewModel::class.java
        )
    }
}
