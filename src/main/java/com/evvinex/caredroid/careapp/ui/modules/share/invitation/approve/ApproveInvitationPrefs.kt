/*
 * A singleton preferences store named approve_invitation_preferences that adds no members.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve

import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences

object ApproveInvitationPrefs : ManagedSharedPreferences("approve_invitation_preferences") {}
