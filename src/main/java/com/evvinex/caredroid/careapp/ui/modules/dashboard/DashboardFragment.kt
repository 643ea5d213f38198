/*
 * Shows the dashboard screen by inflating its layout, building a view delegate once the view
 * exists and binding that delegate to a DashboardPresenter held as a ViewModel. The presenter is
 * created lazily through a saved-state factory. That factory first gives the presenter the
 * fragment's uri if it accepts one, then initializes it with the application and the
 * SavedStateHandle. Module action requests are forwarded to the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.application
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri

import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptor
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.BasePresenter
import com.walmart.caredroid.R

import kotlin.LazyThreadSafetyMode

class DashboardFragment : BaseFragment(), ModuleCallback {

    /**
     * Fails on first use if there is no parent fragment or the parent does not implement
     * ModuleCallback.
     */
    private val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }

    /**
     * Not synchronized, so read it only from the main thread; the factory runs only when no
     * DashboardPresenter is stored for this fragment yet.
     */
    private val presenter: DashboardPresenter by lazy(LazyThreadSafetyMode.NONE) {
        // Hands the fragment's uri to presenters that need it before they are initialized.
        val externalHooks: (BasePresenter) -> Unit = { presenter ->
            if (presenter is AmaliaModuleUri) {
                presenter.uri = this.findUri()
            }
        }
        val lifecycleOwner: LifecycleOwner = this
        val factory = object : AbstractSavedStateViewModelFactory(this, null) {
            override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
                val presenter: BasePresenter = DashboardPresenter()
                // Runs before initialization so the uri is already set while the presenter
                // initializes.
                externalHooks(presenter)
                presenter.initializePresenter(lifecycleOwner.application, handle)
                @Suppress("UNCHECKED_CAST")
                return presenter as VM
            }
        }
        // lifecycleOwner is this fragment, so the Fragment branch is taken.
        when (lifecycleOwner) {
            is FragmentActivity -> ViewModelProvider(lifecycleOwner, factory).get(DashboardPresenter::class.java)
            is Fragment -> ViewModelProvider(lifecycleOwner, factory).get(DashboardPresenter::class.java)
            else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_dashboard
    }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    private lateinit var delegate: DashboardViewDelegate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate = DashboardViewDelegate(viewLifecycleOwner, view)
        delegate.moduleCallback = this.findClosestModuleCallback()
        delegate.uri = this.findUri()
        // The delegate is cached as a back-press interceptor only when it implements that
        // interface.
        if (delegate is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(delegate as AmaliaBackPressInterceptor)
        }
        // Bound last, after the callback and uri are set; this is also the first read of the lazy
        // presenter.
        presenter.bind(delegate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG: String = DashboardFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): DashboardFragment = setupInstance(DashboardFragment(), uri, false)
    }
}
