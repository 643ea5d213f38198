/*
 * Lists the states of the registration screen. InitialSyncFailed is marked ephemeral, and it takes
 * its exception only as a constructor parameter, so the state does not keep it.
 */
package com.evvinex.caredroid.auth.registration

import com.talmetec.amalia.core.EphemeralState
import com.talmetec.amalia.core.ViewState

sealed class UserRegistrationViewState : ViewState {
    class ShowMigrationSuccessPage(val email: String? = null) : UserRegistrationViewState()
    class InitialSyncFailed(originalException: Throwable) : UserRegistrationViewState(), EphemeralState
    object RegistrationComplete : UserRegistrationViewState()
    object RegisterInProgress : UserRegistrationViewState()
}
