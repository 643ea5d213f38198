/*
 * Handles the two buttons of the resolution dialog. A retry event is dispatched on its retryKey
 * string to re-run the step that failed, and a skip event ends the flow through
 * onAuthFlowCancelRequested. A retry key that matches none of the three branches is ignored.
 */
package com.evvinex.caredroid.auth.main

import androidx.transition.reportWallyAuthFailure
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.talmetec.amalia.core.ViewEvent

internal suspend fun MainAuthPresenter.onRetryDialogViewEvent(viewEvent:
                                                              ViewEvent) {
    if (viewEvent is MainAuthViewEvent.ResolutionDialogRetryRequested) {
        // The keys must match the resolutionKey the dialog was raised with; an unknown key falls
        // through with no action.
        when (viewEvent.retryKey) {
            "user_registration_retry" -> {
                val askedForMigration = askedForMigration
                // askedForMigration is null if the prompt was not asked for
                onPreAuthStepsComplete(askedForMigration ?: false)
            }
            "failed_to_check_matching_evvinex_account_retry" -> {
                handleWalmartAuthSuccessViaUnknownEvviNexStatusUnknownMigrationPath()
            }
            "token_refresh_after_auth_retry" -> {
                val wallyAuthCredentials: WalmartAuthCredentials? =
                    preAuthCredentialHelper.walmartAuthCredentials
                // Without stored credentials the retry cannot go on, so the failure is reported
                // and the flow is cancelled.
                if (wallyAuthCredentials != null) {
                    // authSuccessPath is force-unwrapped, so a retry event with this key must
                    // carry one.
                    onWalmartAuthSuccess(viewEvent.authSuccessPath!!, wallyAuthCredentials)
                } else {
                    reportWallyAuthFailure(IllegalStateException("Token refresh failed," +
                            " retry could not succeed because wallyAuthCredentials were not present"))
                    onAuthFlowCancelRequested()
                }
            }
        }
    }
    if (viewEvent is MainAuthViewEvent.ResolutionDialogSkipRequested) {
        onAuthFlowCancelRequested()
    }
}
