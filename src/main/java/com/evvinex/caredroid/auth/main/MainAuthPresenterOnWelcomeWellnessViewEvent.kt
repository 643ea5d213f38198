/*
 * Reacts to the welcome screen's continue click. It shows a progress dialog and then asks
 * clientAuthAllowedProcedure whether the feature is available. It then either pushes the state
 * derived from the EvviNex credential check, or hands the unavailability message to
 * FeatureCheckedFailedHandler.
 */
package com.evvinex.caredroid.auth.main

import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.splash.WelcomeWellnessViewEvent

internal suspend fun MainAuthPresenter.onWelcomeWellnessViewEvent(event: WelcomeWellnessViewEvent) {
	when (event) {
		is WelcomeWellnessViewEvent.WelcomeContinueClicked -> {
			pushState(MainAuthViewState.RenderProcessingStart(message = applicationContext.getString(R.string.module_auth_progress_checking_for_evvinex_account), useDialog = true))
			// Checks whether client auth is allowed before looking for an existing EvviNex
			// account.
			val walmartFeatureAvailability = clientAuthAllowedProcedure()
			// The message is force-unwrapped, so an unavailable result must carry one.
			if (walmartFeatureAvailability.featureAvailability.available) {
				val transformedState = transitionState(evviNexAppCredentialChecker(), null)
				pushState(transformedState)
			} else {
				FeatureCheckedFailedHandler(this, walmartFeatureAvailability.featureAvailability.message!!)()
			}
		}
	}
}
