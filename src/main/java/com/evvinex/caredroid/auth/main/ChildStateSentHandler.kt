/*
 * Routes a view state reported by a child auth screen to the matching MainAuthPresenter action,
 * such as pushing a new state, finishing, cancelling or continuing the flow. Each instance holds
 * one presenter and one state. run() tests the state's type in order and acts only on the first
 * match. A state that matches no branch is ignored.
 */
package com.evvinex.caredroid.auth.main

import android.widget.Toast
import com.evvinex.caredroid.auth.PreEvviNexAuthenticatedDoMigrationPath
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.SkipedEvviNexAuthenticationSkipMigrationPath
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState
import com.evvinex.caredroid.auth.procedures.WalmartAppCredentialState
import com.evvinex.caredroid.auth.registration.UserRegistrationViewState
import com.evvinex.caredroid.auth.wallyauth.WallyAuthViewState
import com.talmetec.amalia.core.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ChildStateSentHandler(private val presenter: MainAuthPresenter,
                                     private val viewState: ViewState) {

    /**
     * This is suspend at least because the InitialSyncFailed branch switches to the main
     * dispatcher.
     */
    suspend fun run() {
        when {
            viewState is EvviNexAuthViewState.LoginSuccess
                -> presenter.handleEvviNexAuthSuccess(PreEvviNexAuthenticatedDoMigrationPath)
            // An existing Wellness user is sent to the Wally login page on the skip-migration
            // path, with their email prefilled.
            viewState is EvviNexAuthViewState.AlreadyWellnessUser
                -> presenter.pushState(WallyAuthViewState.ShowAuthPage(SkipedEvviNexAuthenticationSkipMigrationPath,
                                                                       presenter.walmartWebviewUrlHelper.loginUrl,
                                                                       loginEmail = viewState.email))
            viewState is UserRegistrationViewState.ShowMigrationSuccessPage
                -> presenter.pushState(viewState)
            // The Toast is shown on the main dispatcher. The auth flow is then cancelled through
            // the presenter.
            viewState is UserRegistrationViewState.InitialSyncFailed -> withContext(Dispatchers.Main) {
                Toast.makeText(presenter.applicationContext, R.string.module_auth_error_failed_register, Toast.LENGTH_LONG)
                        .show()
                presenter.onAuthFlowCancelRequested()
            }
            viewState is UserRegistrationViewState.RegistrationComplete -> {
                // Stored pre-auth credentials are cleared before completion is pushed, as the
                // cancel branch also does.
                presenter.preAuthCredentialHelper.clear()
                presenter.pushState(MainAuthViewState.AuthFlowComplete)
            }
            viewState is EvviNexAuthViewState.PasswordConfirmedSuccess -> presenter.onPreAuthStepsComplete(authSuccessPath = true)
            viewState is EvviNexAuthViewState.SkipMigrationEffort -> {
                // The !! throws a NullPointerException if the presenter has no credential checker,
                // so this branch needs it set.
                presenter.walmartAppCredentialChecker!!

                // The credential check always reports the Walmart credentials as unavailable here
                val walmartAppCredentialState = WalmartAppCredentialState.WalmartCredentialsUnavailable

                // transitionState turns the unavailable-credentials result plus the skip path into
                // the next state to push.
                presenter.pushState(presenter.transitionState(walmartAppCredentialState,
                                                              SkipedEvviNexAuthenticationSkipMigrationPath))
            }
            viewState is WallyAuthViewState.AuthSuccess -> presenter.onWalmartAuthSuccess(viewState.authSuccessPath,
                                                                                          viewState.walmartAuthCredentials)
            viewState is MainAuthViewState.RenderResolutionNeededDialog -> presenter.pushState(viewState)
            viewState is MainAuthViewState.AuthFlowCancelled -> {
                val message = viewState.message
                presenter.preAuthCredentialHelper.clear()
                // After the credentials are cleared, a new cancelled state with the same message
                // is pushed instead of the received instance.
                presenter.pushState(MainAuthViewState.AuthFlowCancelled(message))
            }
        }
    }
}
