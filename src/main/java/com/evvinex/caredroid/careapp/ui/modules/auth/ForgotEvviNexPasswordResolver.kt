/*
 * Turns a single-use-token link into an internal module URI that opens the auth module's edit
 * action with the token passed as an argument. The pattern in FORGOT_EVVINEX_PASSWORD_URI is the
 * literal segment cz_single_use_token followed by a wildcard. resolveCiUri reads the token from
 * the matched URI and builds the target URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.auth

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class ForgotEvviNexPasswordResolver(context: Context, config: ModuleConfig) : ModuleResolver(context, config) {
    override fun preResolveCiUri(baseActivity: BaseActivity?, uri: Uri?): Boolean  = false

    override fun resolveCiUri(moduleUri: Uri): Uri? {
        val ciUri: Uri = getCiUri(moduleUri)
        // Segment 1 is the position the wildcard holds in FORGOT_EVVINEX_PASSWORD_URI, so a path
        // cz_single_use_token/abc123 yields abc123.
        val singleUseToken = ModuleCiUri.getSegment(ciUri, 1)
        ciUri.query
        val resetPasswordUri: Uri = ModuleUri.performActionEdit()
            .withEnsureSession(false)
            .withArgument("cz_single_use_token", singleUseToken)
            .forEveryone()
            .on("auth")
            .build()
        return resetPasswordUri
    }

    override fun postResolveCiUri(baseActivity: BaseActivity?, originalModuleUri: Uri?, resolvedModuleUri: Uri?, result: ModuleResolver.Result?) {
        //nothing
    }

    /**
     * The link is handled without a logged-in user, and the built URI likewise asks for no session
     * and is for everyone.
     */
    override fun requiresAuth(): Boolean  = false

    companion object {
        val FORGOT_EVVINEX_PASSWORD_URI: Uri = {
            ModuleCiUri()
                .segment("cz_single_use_token")
                .segment("*")
                .build()
        }()
    }
}
