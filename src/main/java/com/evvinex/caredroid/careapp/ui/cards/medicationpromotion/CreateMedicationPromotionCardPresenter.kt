/*
 * Decides whether the dashboard shows a card that prompts the user to build a medication list, and
 * what its button does. Refresh requests come from person initialization and from the sync and
 * upload handlers, which this class takes from the MedicationScanStatusChanges defaults. Each
 * refresh launches a main-dispatcher coroutine that reads the current person. It pushes a dismiss
 * state once the person has medications or a scan message, and otherwise pushes a display state
 * built from string and drawable resources. A primary button click asks the module callback to
 * open the medications action for this person.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationpromotion

import androidx.transition.cardConfig
import androidx.transition.hasMedications
import androidx.transition.isPresent
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import androidx.transition.scanStatus

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.ScanSessionTransferEvent
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreateMedicationPromotionCardPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter, MedicationScanStatusChanges {

    /**
     * Identifier stamped on every card config this presenter emits, through ownerId.
     */
    override val cardOwnerId: String = "MEDICATION_PROMOTION_CARD"

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
            "Medication",
            "First use",
            "Add meds",
            "Dashboard"
    )

    @Subscribe
    override fun onMedicationSyncEvent(event: MedicationsSyncEvent) {
        super.onMedicationSyncEvent(event)
    }

    /**
     * The first card evaluation happens once the person is available.
     */
    override fun onPersonInitialized(person: Person) {
        refresh("onPersonInitialized")
    }

    @Subscribe
    override fun onScanSessionSyncEvent(event: ScansSessionSyncEvent) {
        super.onScanSessionSyncEvent(event)
    }

    @Subscribe
    override fun onScanSessionUploadEvent(event: ScanSessionTransferEvent) {
        super.onScanSessionUploadEvent(event)
    }

    /**
     * Only primary button clicks are handled; every other view event is ignored.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                val moduleCallback = event.moduleData.moduleCallback
                val actionUri = ModuleUri.performActionView()
                // The query parameter is added before the person and section are applied and the
                // URI is built.
                actionUri.mBuilder.appendQueryParameter("source", "Dashboard")
                // The built action targets the person identified by uri and the medications
                // section.
                moduleCallback.onModuleActionAsked(
                        actionUri
                                .forPerson(uri)
                                .on("medications")
                                .build()
                )
            }
        }
    }

    override fun refresh(source: String) {
        // The card state is pushed from a main-dispatcher coroutine in this presenter's scope.
        scopeFor(this, Dispatchers.Main).launch {
            val scanStatus = currentPerson.scanStatus()
            // Branches are checked in order and the first match wins. For example, a person with
            // no medications whose scan status has only a persistent message is dismissed by the
            // second branch.
            when {
                hasMedications(currentPerson) ->
                    this@CreateMedicationPromotionCardPresenter.pushDismissCardState()
                // A medication scan was already performed at least once
                scanStatus != null && (scanStatus.mMessage?.mTemporary.isPresent()
                        || scanStatus.mMessage?.mPersistent.isPresent()) ->
                    this@CreateMedicationPromotionCardPresenter.pushDismissCardState()
                else -> this@CreateMedicationPromotionCardPresenter.pushDisplayCardState(cardConfig{
                    ownerId = cardOwnerId
                    type = CardTypeImpl.Standard
                    headline = getString(R.string.card_create_meds_list_headline)
                    subheading = getString(R.string.card_create_meds_list_subheadline)
                    bannerVectorId = R.drawable.illustration_dashboard_banner_medications
                    icon {
                        id = R.drawable.icon_pharmacy
                        // The icon tint reuses the Standard card type's subheading color so it
                        // matches the subheading text.
                        tintId = CardTypeImpl.Standard.subheadingColor
                    }
                    button {
                        type = CardButtonTypeImpl.Primary
                        text = getString(R.string.card_create_meds_list_cta)
                    }
                })
            }
        }
    }

    /**
     * The three upload callbacks do nothing, so upload start, progress and no-network states leave
     * the card unchanged.
     */
    override fun onNoNetworkForCardScanUpload() {}

    override fun onScanSessionUploadProgress(progress: Int) {}

    override fun onScanSessionUploadStarted() {}
}
