/*
 * Maps the public accept_invitation/<token> URI to an internal edit-action URI targeting
 * accept_invitation, carrying the token as a query parameter. Resolution needs no authentication
 * and does no extra work before or after. Users without a session are sent to sign-in by the
 * screen's button listener instead.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class AcceptInvitationResolver(context: Context,
                               config: ModuleConfig)
    : ModuleResolver(context, config) {

    companion object {

        /**
         * The wildcard second segment matches any token.
         */
        val ACCEPT_INVITATIONS_URI: Uri = ModuleCiUri().apply {
            segment("accept_invitation")
            segment("*")
        }.build()
    }

    override fun requiresAuth(): Boolean = false

    override fun preResolveCiUri(currentActivity: BaseActivity,
                                 currentCiUri: Uri): Boolean {
        return false
    }

    override fun resolveCiUri(moduleUri: Uri): Uri {

        // Segment 1 is the token, so for accept_invitation/abc123 this yields "abc123".
        val token = ModuleCiUri.getSegment(getCiUri(moduleUri), 1)

        return ModuleUri.performActionEdit().apply {
            // The session is ensured unless the incoming URI explicitly sets ensureSession to
            // false.
            withEnsureSession(moduleUri.getBooleanQueryParameter("ensureSession", true))
            mBuilder.appendQueryParameter("token", token)
        }.forEveryone().on("accept_invitation").build()
    }

    override fun postResolveCiUri(currentActivity: BaseActivity,
                                  moduleUri: Uri,
                                  resolvedUri: Uri,
                                  result: Result) {
        // Nothing to do
    }
}
