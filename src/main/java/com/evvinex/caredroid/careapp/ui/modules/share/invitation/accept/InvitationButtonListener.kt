/*
 * Click handler shared by both buttons that picks its behavior from the action code. For accept
 * with an active session, it pushes the AcceptInvitation event. Without a session, it saves the
 * token from the delegate's URI under pending_token and exits with a sign-in URI as the result.
 * Reject simply exits.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import android.view.View
import androidx.core.content.edit
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

internal class InvitationButtonListener(private val action: Int,
                               private val target: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        when(action){
            0 -> {
                if (SessionController.getInstance().isSessionActive()) (target as AcceptInvitationViewDelegate).pushEvent(AcceptInvitationViewEvent.AcceptInvitation)
                else {
                    // Keep the token until the user has signed in
                    val accountToken = ModuleUri.getStringArgument((target as AcceptInvitationViewDelegate).uri, "token")
                    // The write is committed synchronously, so the token is stored before the
                    // screen closes.
                    AcceptInvitationPrefs.prefs.edit(commit = true) {
                        putString("pending_token", accountToken)
                    }
                    val authUri = ModuleUri.performActionEdit().apply {
                        withEnsureSession(false)
                    }.forEveryone().on("auth").build()
                    target.exit(authUri)
                }
            }
            1 -> (target as AcceptInvitationViewDelegate).exit()
            else -> throw NullPointerException()
        }
    }

}
