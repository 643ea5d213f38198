/*
 * Hosts the accept-invitation screen by inflating its layout, creating a view delegate once the
 * view exists and binding that delegate to a retained presenter. The delegate receives its module
 * callback and URI and joins the back-press interceptors before binding, so it is fully set up
 * when rendering starts.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.walmart.caredroid.R
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri

class AcceptInvitationFragment : BaseFragment(){

    /**
     * Factory that hands the module URI to setupInstance with a new fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): AcceptInvitationFragment = setupInstance(AcceptInvitationFragment(), uri, false)
    }

    // Presenter survives configuration changes through the fragment's ViewModelStore
    private val presenter: AcceptInvitationPresenter by presenterProviderExt { AcceptInvitationPresenter() }

    /**
     * The cast runs lazily, so a parent that is not a ModuleCallback throws ClassCastException
     * only on first read.
     */
    private val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    private lateinit var delegate: AcceptInvitationViewDelegate

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_module_accept_invitation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.delegate = AcceptInvitationViewDelegate(viewLifecycleOwner, view)
        delegate.moduleCallback = findClosestModuleCallback()
        delegate.uri = findUri()
        backPressInterceptorsCache.add(this.delegate)

        // Binding comes last because rendering and exit rely on the callback and URI set above.
        presenter.bind(this.delegate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
