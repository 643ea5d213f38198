/*
 * Registers the accept-invitation module under the name accept_invitation, binding its single URI
 * to an AcceptInvitationResolver that receives the context and this config.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(val context: Context) : ModuleConfig(context) {

    override fun bindUris(matcher: ModuleCiuriMatcher) {
        matcher.addURI(AcceptInvitationResolver.ACCEPT_INVITATIONS_URI, AcceptInvitationResolver(context, this))
    }

    override fun getName(): String {
        return "accept_invitation"
    }
}
