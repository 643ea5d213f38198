/*
 * Turns a CI URI of the form approve_invitation/<token> into an edit-action URI for the
 * approve_invitation module, passing the token as an argument. Authentication is not required, so
 * the presenter can handle signed-out users itself, and the pre- and post-resolve hooks do
 * nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class ApproveInvitationResolver(context: Context, config: ModuleConfig) : ModuleResolver(context, config) {

    companion object {
        /**
         * The wildcard segment stands for the invitation token.
         */
        val APPROVE_INVITATIONS_URI: Uri = ModuleCiUri()
                .segment("approve_invitation")
                .segment("*")
                .build()
    }

    override fun preResolveCiUri(activity: BaseActivity?, ciUri: Uri?): Boolean = false
    override fun resolveCiUri(moduleUri: Uri): Uri {
        // Segment 1 is read as the token, which matches the wildcard's position in
        // APPROVE_INVITATIONS_URI.
        val token = ModuleCiUri.getSegment(ModuleResolver.getCiUri(moduleUri), 1)
        // ensureSession defaults to true when the query parameter is absent; a value of "false" or
        // "0" turns it off.
        return ModuleUri.performActionEdit()
                .withEnsureSession(moduleUri.getBooleanQueryParameter("ensureSession", true))
                .withArgument("token", token)
                .forEveryone()
                .on("approve_invitation")
                .build()
    }

    override fun postResolveCiUri(activity: BaseActivity, uri: Uri?, ciUri: Uri, result: ModuleResolver.Result) {
        // No-op
    }

    /**
     * Returning false lets signed-out users reach the module, and the presenter then keeps their
     * token for after sign-in.
     */
    override fun requiresAuth(): Boolean = false
}
