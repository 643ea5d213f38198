/*
 * View states rendered by AcceptInvitationViewDelegate, covering invitation info loaded or
 * unavailable and accept success or failure. Only the failure state is an EphemeralState.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import com.evvinex.caredroid.careapp.model.InvitationInfo
import com.talmetec.amalia.core.EphemeralState
import com.talmetec.amalia.core.ViewState

sealed class AcceptInvitationViewState : ViewState{

    class InvitationInfoLoaded(val invitationInfo: InvitationInfo) : AcceptInvitationViewState()

    class InvitationInfoUnavailable(val errorMessage: String) : AcceptInvitationViewState()

    object AcceptInvitationSuccess : AcceptInvitationViewState()

    class AcceptInvitationFailed(val errorMessage: String) : AcceptInvitationViewState(), EphemeralState
}
