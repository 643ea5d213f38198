/*
 * States that EvviNexAuthPresenter pushes to the auth view. The outcome states implement
 * EphemeralState as well as ViewState. The two page states and SkipMigrationEffort implement
 * ViewState alone.
 */
package com.evvinex.caredroid.auth.carezoneauth

import com.talmetec.amalia.core.EphemeralState
import com.talmetec.amalia.core.ViewState

sealed class EvviNexAuthViewState : ViewState {

    /**
     * Optional email/password to pre-fill on the login page
     */
    class ShowEvviNexLoginPage(val email: String? = null, val password: String? = null) :
        EvviNexAuthViewState()

    /**
     * Asks the user to provide the password again.
     */
    class ShowEvviNexProvidePasswordPage(val email: String) : EvviNexAuthViewState()

    class SkipMigrationEffort(email: String) : EvviNexAuthViewState()

    /**
     * LoginSuccess is pushed for RequestLogin and PasswordConfirmedSuccess for
     * RequestPasswordConfirmation. Both carry the email from the server response.
     */
    class LoginSuccess(val email: String, evvinexAuthToken: String) : EvviNexAuthViewState(), EphemeralState

    class PasswordConfirmedSuccess(val email: String, evvinexAuthToken: String) : EvviNexAuthViewState(), EphemeralState

    class AlreadyWellnessUser(val email: String) : EvviNexAuthViewState(), EphemeralState

    class Processing protected constructor() : EvviNexAuthViewState(), EphemeralState

    /**
     * The message is either the exception's userReadableMessage or a localized string resource.
     */
    class AuthRelatedFailure(val message: String) : EvviNexAuthViewState(), EphemeralState

    class ForgotPasswordLinkSentSuccess(email: String)
        : EvviNexAuthViewState(), EphemeralState

}
