package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils
import kotlinx.coroutines.launch

/**
 * Checks whether the medication scanner is active for the person and pushes the result on the main scope
 */
internal suspend fun OnboardingFlowTrackMedicationsPresenter.loadScanStatus(personId: Long) {
    // Runs on the calling coroutine's context, so the scanner lookup stays off the main scope;
    // only the state push below moves to it.
    val scannerActivated = MedicationUtils.isMedicationScannerActivated(Content.get(), personId)
    // State is pushed from the main scope so the view only receives it there, whatever context
    // this suspend function was called from.
    mainScope.launch {
        pushState(OnboardingFlowTrackMedicationsViewState.ScanStatusLoaded(isActive = scannerActivated))
    }
}
