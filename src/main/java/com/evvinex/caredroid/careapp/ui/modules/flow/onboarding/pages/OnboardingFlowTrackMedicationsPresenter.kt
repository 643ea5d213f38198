/*
 * Declares the medication tracking onboarding presenter, adding no members to
 * BaseCareDroidPresenter.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

class OnboardingFlowTrackMedicationsPresenter : BaseCareDroidPresenter()
