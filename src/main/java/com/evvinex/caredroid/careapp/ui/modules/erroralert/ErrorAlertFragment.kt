/*
 * Shows the error alert screen by wrapping the layout's root view in an ErrorAlertViewDelegate and
 * binding it to an ErrorAlertPresenter kept as a ViewModel. The presenter is created lazily
 * through a saved-state factory the first time onViewCreated reads it. On creation the presenter
 * receives the fragment's uri if it implements AmaliaModuleUri, and is then initialized with the
 * application and the SavedStateHandle. Module actions received by the fragment are forwarded to
 * its parent fragment, which must implement ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.application
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.walmart.caredroid.R
import kotlin.LazyThreadSafetyMode

class ErrorAlertFragment : BaseFragment(), ModuleCallback {

    /**
     * The navigation action listener.
     */
    private val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    /**
     * Our view delegate.
     */
    private lateinit var delegate: ErrorAlertViewDelegate

    /**
     * Our presenter.
     */
    private val presenter: ErrorAlertPresenter by lazy(LazyThreadSafetyMode.NONE) {
        // The factory runs only when the ViewModelStore holds no ErrorAlertPresenter yet, so the
        // uri and initialization are applied once per store, not on each view recreation.
        val factory = object : AbstractSavedStateViewModelFactory(this@ErrorAlertFragment, null) {
            override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
                val presenter = ErrorAlertPresenter(true)
                applyModuleUri(presenter)
                presenter.initializePresenter(this@ErrorAlertFragment.application, handle)
                @Suppress("UNCHECKED_CAST")
                return presenter as VM
            }
        }
        ViewModelProvider(viewModelStore, factory).get(ErrorAlertPresenter::class.java)
    }

    /**
     * Hands the fragment's uri to presenters that handle module uris.
     */
    private fun applyModuleUri(presenter: Any) {
        // Presenters that do not implement AmaliaModuleUri are left without a uri.
        if (presenter is AmaliaModuleUri) {
            presenter.uri = this.findUri()
        }
    }

    /**
     * Module callback interface.
     */
    override fun onModuleActionAsked(uri: Uri) {
        // The first call resolves the lazy parent cast, which fails if the parent fragment is null
        // or does not implement ModuleCallback.
        moduleCallback.onModuleActionAsked(uri)
    }

    // region Life cycle

    override fun getLayoutId(): Int = R.layout.fragment_module_excluded_user

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ErrorAlertViewDelegate(
                viewLifecycleOwner,
                view.findViewById(R.id.fragment_module_excluded_user_root)
        ).apply {
            // The delegate gets its callback from findClosestModuleCallback, not from the parent
            // cast used by onModuleActionAsked.
            moduleCallback = this@ErrorAlertFragment.findClosestModuleCallback()
            uri = this@ErrorAlertFragment.findUri()
            // Registering the delegate here lets back presses reach it.
            backPressInterceptorsCache.add(this)
        }.let {
            delegate = it
            // Binding runs on every view creation, so a presenter retained across view recreation
            // is rebound to the new delegate.
            presenter.bind(delegate)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    // endregion

    // region Companion
    companion object {
        private val TAG = ErrorAlertFragment::class.java.simpleName

        /**
         * Configure the fragment.
         */
        @JvmStatic
        fun newInstance(uri: Uri): ErrorAlertFragment {
            val fragment = ErrorAlertFragment()
            setupInstance(fragment, uri, false)
            return fragment
        }
    }
    // endregion
}
