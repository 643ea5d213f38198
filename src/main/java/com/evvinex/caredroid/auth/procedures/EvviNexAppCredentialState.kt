package com.evvinex.caredroid.auth.procedures

import com.talmetec.amalia.core.ViewState

/**
 * Handle the various states that can be encountered when trying to read evvinex credentials from other apps.
 */
sealed class EvviNexAppCredentialState : ViewState {


    /** The base evvinex application was not detected on this device. **/
    object EvviNexNotInstalled : EvviNexAppCredentialState()

    /** The base evvinex application was detected for this device, but successfully retrieving credentials failed. **/
    object EvviNexAppMissingCredentials : EvviNexAppCredentialState()

    /**
     * The base evvinex application was detected, and has a valid evvinex and evvinex auth token,
     * indicating a successful migration paradigm to automatically populate the user's state.
     */
    class EvviNexCredentialsValidated(token: String, email: String) : EvviNexAppCredentialState()

    /**
     * An extra server call was made to detect the user's state on the server side, in case the token were still valid.
     * For the case where the token was valid, but the user already was a migrated user.
     */
    class EvviNexCredentialsAlreadyMigrated(email: String) : EvviNexAppCredentialState()

    /**
     * The base evvinex application was detected, but the evvinex auth token found was not valid, and validating the token
     * on the server side, confirmed that it was not a migrated token, therefore an invalid token was found.
     */
    object EvviNexCredentialsInvalid : EvviNexAppCredentialState()
}
