/*
 * Hosts a screen showing one insurance plan. When the view is created, it builds an
 * InsuranceViewerViewDelegate over the layout, gives it the nearest module callback and the
 * fragment's uri, and binds it to an InsuranceViewerPresenter. Module actions raised through this
 * fragment as a ModuleCallback go unchanged to the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.walmart.caredroid.R

/**
 * Displays one insurance object
 */
class InsuranceViewerFragment : BaseFragment(), ModuleCallback {

    /**
     * This is resolved on first use, so the parent fragment must implement ModuleCallback by the
     * time an action is forwarded, or the cast throws.
     */
    private val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }
    private lateinit var delegate: InsuranceViewerViewDelegate

    private val presenter by presenterProviderExt<InsuranceViewerPresenter>()

    // ==============================================================================================
    // Listeners
    // ==============================================================================================
    override fun onModuleActionAsked(uri: Uri) {
        // Pass to parent
        moduleCallback.onModuleActionAsked(uri)
    }

    // ==============================================================================================
    // Android
    // ==============================================================================================
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate is tied to viewLifecycleOwner rather than the fragment, so it lives only as
        // long as this view; it is also added to backPressInterceptorsCache.
        delegate = InsuranceViewerViewDelegate(viewLifecycleOwner, view).apply {
            moduleCallback = this@InsuranceViewerFragment.findClosestModuleCallback()
            uri = this@InsuranceViewerFragment.findUri()
            backPressInterceptorsCache.add(this)
        }

        // Binding comes last so the presenter gets a delegate whose callback and uri are already
        // set.
        presenter.bind(delegate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_insurance_viewer

    companion object {
        private val TAG: String = InsuranceViewerFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri) = InsuranceViewerFragment().apply {
            BaseFragment.setupInstance(this, uri, false)
        }
    }
}
