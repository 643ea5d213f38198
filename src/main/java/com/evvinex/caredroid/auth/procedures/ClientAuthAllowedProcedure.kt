/*
 * Asks the auth API whether the client auth feature is allowed and wraps the returned availability
 * in a view state.
 */
package com.evvinex.caredroid.auth.procedures

import android.content.Context
import com.evvinex.caredroid.service.api.AuthApi
import com.talmetec.amalia.core.ViewState

class ClientAuthAllowedProcedure(
        context: Context,
        private val authApi: AuthApi
) {

    suspend operator fun invoke(): ClientAuthAllowedState {
        val availability = authApi.authFeatureAllowed()
        return ClientAuthAllowedState(availability)
    }
}
