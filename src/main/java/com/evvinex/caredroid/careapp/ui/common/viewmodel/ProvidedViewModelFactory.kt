/*
 * Builds view models from the provider's creator and ignores the requested class. It then sets the
 * application on Android-aware models and registers their DAO listeners before returning them.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.activityOrThrow
import com.evvinex.caredroid.CareDroidApplication

class ProvidedViewModelFactory(private val owner: ProvidedViewModelLambda) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
        val viewModel = owner.provider.viewModelCreator.invoke()

        // The application is set here because getString reads a lateinit field.
        if (viewModel is BaseAndroidViewModel) {
            viewModel.application = owner.fragment.activityOrThrow().application as CareDroidApplication
        }

        viewModel?.registerListeners()

        return viewModel as VM
    }
}
