/*
 * Preference store where the button listener keeps the token before sign-in.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

object AcceptInvitationPrefs : ManagedSharedPreferences(prefName = "accept_invitation_preferences") {

}
