package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

/**
 * Holds the pending invitation token across sign-in.
 */
object AcceptInvitationPrefs : ManagedSharedPreferences(fileName = "accept_invitation_preferences") {

}
