package com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

/**
 * Configuration for invitation approval module.
 *
 * @param context the context this module config works with
 */
class Config(private val context: Context) : ModuleConfig(context) {

    override fun getName(): String = "approve_invitation"

    /**
     * Registers the approve-invitations URI so links to it are handled by an
     * ApproveInvitationResolver bound to this config.
     */
    override fun bindUris(matcher: ModuleCiuriMatcher) {
        matcher.addURI(ApproveInvitationResolver.APPROVE_INVITATIONS_URI, ApproveInvitationResolver(context, this))
    }
}
