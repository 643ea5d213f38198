package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import com.talmetec.amalia.core.ViewState

/**
 * Sealed, so a when over these states can be exhaustive; each new state must be handled wherever
 * one is.
 */
sealed class OnboardingFlowTrackMedicationsViewState : ViewState {

    /**
     * Scan status loaded
     * @property isActive is scanner active
     */
    class ScanStatusLoaded(val isActive: Boolean) : OnboardingFlowTrackMedicationsViewState()
}
