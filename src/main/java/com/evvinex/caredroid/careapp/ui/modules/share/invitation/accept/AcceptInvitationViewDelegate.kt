/*
 * Renders the accept-invitation screen from view states and routes button clicks. Accept and
 * reject share InvitationButtonListener and are told apart by action codes. When info loads, the
 * invitation name is shown. Success triggers a full sync and a close. Failure only shows a toast.
 * Unavailable info shows a toast and then closes. Every close goes through exit, which asks the
 * module callback for a close-cancelled action.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewState.AcceptInvitationFailed
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewState.AcceptInvitationSuccess
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewState.InvitationInfoLoaded
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationViewState.InvitationInfoUnavailable
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.utils.hide
import com.evvinex.caredroid.careapp.ui.utils.show
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import androidx.transition.toast

class AcceptInvitationViewDelegate(lifecycleOwner: LifecycleOwner,
                                   rootView: View)
    : BaseCaredroidViewDelegate(lifecycleOwner, rootView){

    private val acceptBton: PillButton = rootView.findViewById(R.id.module_accept_invitation_accept_bton)
    private val rejectBton: PillButton = rootView.findViewById(R.id.module_accept_invitation_reject_bton)
    private val title: TextView = rootView.findViewById(R.id.module_accept_invitation_title)
    private val container: View = rootView.findViewById(R.id.module_accept_invitation_container)
    private val progress: View = rootView.findViewById(R.id.module_accept_invitation_progress)

    init {
        // Code 0 means accept and 1 means reject; the listener casts its target back to this
        // delegate.
        acceptBton.setOnClickListener(InvitationButtonListener(0, this))
        rejectBton.setOnClickListener(InvitationButtonListener(1, this))
    }

    /**
     * A non-null moduleResultUri is attached to the close request, letting the caller route
     * onward, as the listener does with its sign-in URI.
     */
    fun exit(moduleResultUri: Uri? = null){
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().apply {
            withModuleResultUri(moduleResultUri)
        }.forEveryone().on("accept_invitation").build())
    }

    override fun renderViewState(state: ViewState) {
        super.renderViewState(state)
        // The loading indicator gives way to the content only in this branch.
        if (state is InvitationInfoLoaded){
            progress.hide()
            container.show()
            // The invitation name is formatted into the title string resource.
            title.text = context.getString(R.string.module_accept_invitation_title, state.invitationInfo.name)
        } else if (state is AcceptInvitationSuccess) {
            // Data is refreshed before leaving so the newly accepted share is reflected.
            UiUtils.fullSync(context)
            exit()
        } else if (state is AcceptInvitationFailed) {
            // The screen stays open on failure, so the user can press accept again.
            context.toast(state.errorMessage)
        } else if (state is InvitationInfoUnavailable){
            context.toast(state.errorMessage)
            exit()
        }
    }
}
