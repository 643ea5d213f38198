package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState
import com.evvinex.caredroid.auth.procedures.ExchangeSingleUseTokenViewState
import com.talmetec.amalia.core.ViewState

/**
 * Turns a successful single-use token exchange into the EvviNex provide-password page for the
 * same email.
 */
internal class ForgotPasswordPasswordPageHandler(
    private val presenter: MainAuthPresenter,
    private val exchangeSingleUseTokenState: ViewState,
) {

    fun run() {
        // Unchecked cast: any other state throws ClassCastException, so only construct this after
        // a TokenExchangeSuccessful.
        val willResetPasswordState = exchangeSingleUseTokenState as ExchangeSingleUseTokenViewState.TokenExchangeSuccessful
        presenter.pushState(EvviNexAuthViewState.ShowEvviNexProvidePasswordPage(willResetPasswordState.email))
    }
}
