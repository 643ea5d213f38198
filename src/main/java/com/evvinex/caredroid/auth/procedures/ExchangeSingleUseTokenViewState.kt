package com.evvinex.caredroid.auth.procedures

import com.talmetec.amalia.core.ViewState

/**
 * States resulting from exchanging a single-use token for an auth token.
 */
sealed class ExchangeSingleUseTokenViewState : ViewState {
    /**
     * Only the email is exposed as a property; the other arguments are not stored.
     */
    class TokenExchangeSuccessful(val email: String, walmartUser: Boolean, evvinexAuthToken: String) : ExchangeSingleUseTokenViewState()

    /**
     * Either failure branch produces this state, so the view always gets a message to show.
     */
    class FailedToExchangeSingleUseToken(
            /** human readable error message  **/
            val errorMessage: String,
            val alreadyWellnessUser: Boolean
    ) : ExchangeSingleUseTokenViewState()
}
