/*
 * Hosts the medical procedures list and connects its view delegate to a presenter kept in the
 * fragment's ViewModelStore. The presenter is built lazily on first access by a saved-state
 * factory, which passes in the fragment's uri when the presenter takes one and then initializes it
 * with the application and a SavedStateHandle. Every time the view is created, a new delegate is
 * built for it and bound to that presenter. Module actions asked of this fragment are forwarded to
 * the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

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
import androidx.lifecycle.ViewModelStoreOwner
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.BasePresenter
import com.walmart.caredroid.R
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri

/**
 * The UI listing the medical procedures.
 */
class MedicalProceduresFragment : BaseFragment(), ModuleCallback {
    lateinit var delegate: MedicalProceduresViewDelegate

    /**
     * Casts on first use, which fails if there is no parent fragment or the parent is not a
     * ModuleCallback.
     */
    private val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }
    /**
     * NONE skips locking, so the first read must come from one thread; here it happens in
     * onViewCreated.
     */
    private val presenter: MedicalProceduresPresenter by lazy(LazyThreadSafetyMode.NONE) {
        // Hands the fragment's uri to presenters that take one
        val externalHooks: (BasePresenter) -> Unit = { presenter ->
            if (presenter is AmaliaModuleUri) {
                presenter.uri = findUri()
            }
        }
        val lifecycleOwner: LifecycleOwner = this@MedicalProceduresFragment
        // Passing null default args means the SavedStateHandle starts with only restored state.
        val factory = object : AbstractSavedStateViewModelFactory(this@MedicalProceduresFragment, null) {
            // The factory ignores key and modelClass and always builds a
            // MedicalProceduresPresenter, which matches the class requested below.
            override fun <VM : ViewModel> create(key: String, modelClass: Class<VM>, handle: SavedStateHandle): VM {
                val presenter = MedicalProceduresPresenter()
                // The uri is set before initializePresenter, so initialization can already use it.
                externalHooks(presenter)
                presenter.initializePresenter(requireActivity().application, handle)
                @Suppress("UNCHECKED_CAST")
                return presenter as VM
            }
        }
        // The fragment is always a Fragment, so the first branch runs and the factory is called
        // only when the store does not hold a presenter yet.
        when (lifecycleOwner) {
            is FragmentActivity, is Fragment ->
                ViewModelProvider(lifecycleOwner as ViewModelStoreOwner, factory).get(MedicalProceduresPresenter::class.java)
            else -> error("Unsupported lifecycle owner detected.")
        }
    }

    companion object {
        private val TAG = MedicalProceduresFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): MedicalProceduresFragment {
            val fragment = MedicalProceduresFragment()
            BaseFragment.setupInstance(fragment, uri, false)
            return fragment
        }
    }

    /**
     * Asks the parent fragment to perform the action.
     */
    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate is tied to viewLifecycleOwner, so a new view gets a fresh delegate instead
        // of reusing the old one.
        val viewDelegate = MedicalProceduresViewDelegate(viewLifecycleOwner, view).also {
            it.moduleCallback = findClosestModuleCallback()
            it.uri = findUri()
            backPressInterceptorsCache.add(it)
        }

        delegate = viewDelegate
        // A presenter kept across view recreation is bound again here, this time to the new
        // delegate.
        presenter.bind(viewDelegate)
        setDefaultAppToolbarOptions(viewDelegate.appToolbar)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_medical_procedures
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
