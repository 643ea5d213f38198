/*
 * Events the view delegate pushes; accepting is the only one.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import com.talmetec.amalia.core.ViewEvent

sealed class AcceptInvitationViewEvent : ViewEvent {
    object AcceptInvitation : AcceptInvitationViewEvent()
}
