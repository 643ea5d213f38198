package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState
import com.evvinex.caredroid.auth.procedures.ExchangeSingleUseTokenViewState
import com.talmetec.amalia.core.ViewState

/**
 * Sends a successful token exchange to the EvviNex login page, prefilled with the exchanged
 * email.
 */
internal class ForgotPasswordLoginPageHandler(
    private val presenter: MainAuthPresenter,
    private val exchangeSingleUseTokenState: ViewState,
) {

    fun run() {
        // The cast throws ClassCastException unless the state is TokenExchangeSuccessful.
        presenter.pushState(EvviNexAuthViewState.ShowEvviNexLoginPage(
            (exchangeSingleUseTokenState as ExchangeSingleUseTokenViewState.TokenExchangeSuccessful).email))
    }
}
