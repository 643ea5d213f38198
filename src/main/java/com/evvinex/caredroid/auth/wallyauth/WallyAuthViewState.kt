/*
 * View states the auth view delegate renders, and both carry the success path through the shared
 * base constructor. ShowAuthPage holds the URL to load and the optional emails that are written
 * into the page, while AuthSuccess holds the obtained credentials and is marked ephemeral.
 */
package com.evvinex.caredroid.auth.wallyauth

import com.evvinex.caredroid.auth.AuthSuccessPath
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.talmetec.amalia.core.EphemeralState
import com.talmetec.amalia.core.ViewState

sealed class WallyAuthViewState (
        val authSuccessPath : AuthSuccessPath
) : ViewState {

    class ShowAuthPage(
            authSuccessPath: AuthSuccessPath,
            val url: String,
            val signUpEmail : String? = null,
            val loginEmail : String? = null,
            password : String? = null
    ) : WallyAuthViewState(authSuccessPath)

    class AuthSuccess(
            authSuccessPath: AuthSuccessPath,
            val walmartAuthCredentials: WalmartAuthCredentials
    ) : WallyAuthViewState(authSuccessPath), EphemeralState
}
