/*
 * Hosts the tracker list module. On view creation it builds a TrackerListViewDelegate over the
 * inflated layout and hands it the closest module callback and the URI found for this fragment. It
 * registers the delegate as a back-press interceptor when it is one, then binds it to a
 * TrackerListPresenter. Module actions asked of this fragment are forwarded to its parent
 * fragment, which must implement ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptor
import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerListPresenter
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerListViewDelegate
import com.walmart.caredroid.R

class TrackingFragment : BaseFragment(), ModuleCallback {

    companion object {
        private val TAG: String = TrackingFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): TrackingFragment {
            val fragment = TrackingFragment()
            setupInstance(fragment, uri, false)
            return fragment
        }
    }

    private val presenter by presenterProviderExt { TrackerListPresenter() }

    internal val moduleCallback by lazy {
        // Resolved on first use. That use fails with a cast exception if the parent fragment is
        // absent or is not a ModuleCallback.
        parentFragment as ModuleCallback
    }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    override fun provideAppToolbar(): AppToolbar = requireView().findViewById(R.id.module_tracking_toolbar)

    override fun getLayoutId() = R.layout.fragment_module_tracking

    /**
     * Set only in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var delegate: TrackerListViewDelegate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)!!
        delegate = TrackerListViewDelegate(viewLifecycleOwner, contentView)
        // The delegate's callback comes from findClosestModuleCallback, not from the
        // moduleCallback property. Both the callback and the URI are set before the delegate is
        // bound below.
        delegate.moduleCallback = this.findClosestModuleCallback()
        delegate.uri = this.findUri()
        (delegate as? AmaliaBackPressInterceptor)?.let { backPressInterceptorsCache.add(it) }
        presenter.bind(delegate)
        return contentView
    }

}
