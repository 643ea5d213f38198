/*
 * Renders the approval states pushed by the presenter into the module layout, and turns the end
 * states into requests to close the module. The in-progress state shows the spinner and hides the
 * content. The success state shows the server message as the title. The failure state closes the
 * module and toasts the error, and the sign-in state closes it with a result URI that targets the
 * auth module. The continue button closes the module with no result.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.transition.hide
import androidx.transition.show
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.components.buttons.PillButton
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import androidx.transition.toast

class ApproveInvitationViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    private val continueBton = rootView.findViewById<PillButton>(R.id.module_approve_invitation_continue_bton)
    private val title = rootView.findViewById<TextView>(R.id.module_approve_invitation_title)
    private val progress = rootView.findViewById<View>(R.id.module_approve_invitation_progress)
    private val container = rootView.findViewById<View>(R.id.module_approve_invitation_container)
    private val root = rootView.findViewById<View>(R.id.module_approve_invitation_root)

    init {
        continueBton.setOnClickListener { exit(null) }
    }

    /**
     * Every exit is reported as a cancelled edit close of approve_invitation; resultUri, when not
     * null, carries the follow-up destination, such as the auth URI built for the sign-in case.
     */
    private fun exit(resultUri: Uri?) {
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(resultUri)
                .forEveryone()
                .on("approve_invitation")
                .build())
    }

    override fun renderViewState(viewState: ViewState) {
        super.renderViewState(viewState)
        when (viewState) {
            is ApproveInvitationViewState.ApproveInvitationSigninRequired -> {
                // Navigate to the auth module
                exit(ModuleUri.performActionEdit()
                        .withEnsureSession(false)
                        .forEveryone()
                        .on("auth")
                        .build())
            }
            is ApproveInvitationViewState.ApproveInvitationInProgress -> {
                // Root is shown in both the progress and the success states; these are the only
                // states that change view visibility here.
                root.show()
                progress.show()
                container.hide()
            }
            is ApproveInvitationViewState.ApproveInvitationFailed -> {
                // Exit the module
                exit(null)
                // The error appears as a toast rather than in the layout, because the failure
                // branch never makes root or container visible.
                context.toast(viewState.errorMessage)
            }
            is ApproveInvitationViewState.ApproveInvitationSuccess -> {
                // The title shows the text the server returned rather than a fixed string.
                title.text = viewState.message
                root.show()
                progress.hide()
                container.show()
            }
        }
    }
}
