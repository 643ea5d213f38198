/*
 * Handles a failed single-use token exchange. If the failure marks an existing Wellness user, the
 * Wally login page opens on the unknown-migration path. Otherwise the failure's error message is
 * rendered.
 */
package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.UnknownEvviNexStatusUnknownMigrationPath
import com.evvinex.caredroid.auth.procedures.ExchangeSingleUseTokenViewState
import com.evvinex.caredroid.auth.wallyauth.WallyAuthViewState
import com.talmetec.amalia.core.ViewState

internal class ForgotPasswordFailureHandler(
    private val presenter: MainAuthPresenter,
    private val exchangeSingleUseTokenState: ViewState,
) {

    fun run() {
        // This cast throws a ClassCastException for any other state type, so callers must pass
        // only FailedToExchangeSingleUseToken.
        val failStateForSingleToken = exchangeSingleUseTokenState as ExchangeSingleUseTokenViewState.FailedToExchangeSingleUseToken

        when {
            failStateForSingleToken.alreadyWellnessUser -> {
                presenter.pushState(
                    WallyAuthViewState.ShowAuthPage(UnknownEvviNexStatusUnknownMigrationPath,
                                                    presenter.walmartWebviewUrlHelper.loginUrl)
                )
            }
            else -> presenter.pushState(MainAuthViewState.RenderError(failStateForSingleToken.errorMessage))
        }
    }
}
