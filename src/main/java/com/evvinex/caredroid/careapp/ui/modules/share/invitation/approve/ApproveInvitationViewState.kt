/*
 * Sealed set of view states for approving a share invitation: in progress, succeeded with a
 * message, failed with an error message, or sign-in required.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve

import com.talmetec.amalia.core.ViewState

sealed class ApproveInvitationViewState : ViewState {
    class ApproveInvitationSuccess(val message: String) : ApproveInvitationViewState()

    class ApproveInvitationFailed(val errorMessage: String) : ApproveInvitationViewState()

    object ApproveInvitationSigninRequired : ApproveInvitationViewState()

    object ApproveInvitationInProgress : ApproveInvitationViewState()
}
