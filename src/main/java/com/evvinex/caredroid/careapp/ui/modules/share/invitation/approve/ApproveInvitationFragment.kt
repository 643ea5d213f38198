/*
 * Hosts the approve-invitation screen. After the view exists, the fragment builds a view delegate
 * and gives it the nearest module callback and this fragment's URI. It registers the delegate for
 * back-press interception and then binds it to the presenter. newInstance creates instances
 * through BaseFragment.setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import androidx.transition.tagId
import com.evvinex.caredroid.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.walmart.caredroid.R

class ApproveInvitationFragment : BaseFragment() {
    lateinit var delegate: ApproveInvitationViewDelegate
    private val presenter: ApproveInvitationPresenter by presenterProviderExt()
    private val _moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_approve_invitation
    }

    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)
        val delegate = ApproveInvitationViewDelegate(viewLifecycleOwner, view)
        delegate.moduleCallback = this.findClosestModuleCallback()
        delegate.uri = this.findUri()
        backPressInterceptorsCache.add(delegate)
        // The lateinit field is set only here, so reading delegate before onViewCreated throws.
        this.delegate = delegate
        // Binding comes last so the presenter gets a delegate whose callback and URI are already
        // set.
        presenter.bind(this.delegate)
    }

    companion object {
        init {
            this.tagId
        }

        @JvmStatic
        fun newInstance(uri: Uri): ApproveInvitationFragment {
            return BaseFragment.setupInstance(ApproveInvitationFragment(), uri, false)
        }
    }
}
