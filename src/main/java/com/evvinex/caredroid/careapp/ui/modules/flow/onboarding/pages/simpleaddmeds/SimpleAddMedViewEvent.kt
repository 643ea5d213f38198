/*
 * Events the add-meds screen sends through pushEvent; RemoveMedication carries the card itself so
 * the handler knows which one to drop.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import com.talmetec.amalia.core.ViewEvent

sealed class SimpleAddMedViewEvent : ViewEvent {
    object AddMedication : SimpleAddMedViewEvent()
    object Skip : SimpleAddMedViewEvent()
    object NextPage : SimpleAddMedViewEvent()
    class RemoveMedication(val viewItem: SimpleAddMedViewItem) : SimpleAddMedViewEvent()
}
