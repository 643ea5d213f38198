/*
 * Lists the events the main auth screen sends to its presenter. The two resolution dialog events
 * carry the retryKey that onRetryDialogViewEvent dispatches on.
 */
package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.AuthSuccessPath
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

sealed class MainAuthViewEvent : ViewEvent {

    class BackPressed(val previousState: ViewState) : MainAuthViewEvent()

    // Generic progress
    class ProgressStarted(val message: String = "", val useDialog: Boolean = false) : MainAuthViewEvent()

    object ProgressFinished : MainAuthViewEvent()

	object PrivacyPolicyRequested : MainAuthViewEvent()

    object TermsOfServiceRequested : MainAuthViewEvent()

	class DebugConfigurationRequested protected constructor() : MainAuthViewEvent()

    /**
     * authSuccessPath is only read for the token refresh retry key, and there it must be non-null.
     */
    class ResolutionDialogRetryRequested(val retryKey: String, val authSuccessPath: AuthSuccessPath?) : MainAuthViewEvent()

    class ResolutionDialogSkipRequested(retryKey: String) : MainAuthViewEvent()
}
