package com.evvinex.caredroid.careapp.ui.components.apptoolbar

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

/**
 * The application of an activity or fragment lifecycle owner, the context presenters are
 * initialized with. A fragment must be attached; any other owner throws IllegalStateException.
 */
val LifecycleOwner.application: Application
    get() = when (this) {
        is FragmentActivity -> this.getApplication()
        is Fragment -> this.requireActivity().getApplication()
        else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
    }
