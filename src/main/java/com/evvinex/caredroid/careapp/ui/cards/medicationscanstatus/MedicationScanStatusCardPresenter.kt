/*
 * Keeps one dashboard card in step with the current person's medication scan status. refresh reads
 * the person's scan status and either pushes a grey processing card, a red error card or the green
 * complete card, or dismisses the card. Upload progress pushes a grey uploading card. Scan and
 * medication sync events come in through event-bus subscriptions and are handed to the
 * MedicationScanStatusChanges default handlers. Button clicks arrive in onViewEvent, which starts
 * a medications module action or dismisses the card, and views and clicks on complete or error
 * cards are sent to analytics with a widget name chosen from the card data.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import android.text.Html
import android.text.SpannableStringBuilder
import androidx.transition.cardConfig
import androidx.transition.isPresent
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import androidx.transition.scanStatus
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.ScanSessionTransferEvent
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.medicationpromotion.MedicationScanStatusChanges
import com.evvinex.caredroid.careapp.ui.common.queryable.dismissScanFailure
import com.evvinex.caredroid.careapp.ui.common.queryable.unconfirmedScannedMedications
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings
import com.evvinex.caredroid.utils.DateUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.MedicationScanErrorButtonsBuilder

/**
 * As a CardConfigEmitter it pushes display or dismiss states for its card, and as
 * MedicationScanStatusChanges it receives the scan upload hooks overridden below.
 */
class MedicationScanStatusCardPresenter() : BasePersonCareDroidPresenter(true), CardConfigEmitter, MedicationScanStatusChanges {

    /**
     * Every card config built here sets this owner id, so each pushed state replaces the same card
     * rather than adding another.
     */
    override val cardOwnerId = "MEDICATION_SCAN_STATUS_CARD"

    /**
     * Looked up once at construction from the module registered as "medications"; the cast throws
     * if that module returns another settings type. Only the camera flag is read, in onViewEvent.
     */
    private val moduleSettings = ModulesProvider.getInstance().get("medications").getModuleSettings<MedicationLocalSettings>() as MedicationLocalSettings

    override val analyticsProvider: CardConfigAnalyticsProvider =
        CardConfigAnalyticsProvider("Medication", "Status", "", "Dashboard")

    /**
     * Built on first use and then reused by every refresh that finds unconfirmed scanned
     * medications, so its strings are resolved at that first access rather than at construction.
     */
    private val completeCard by lazy {
        cardConfig{
            ownerId = cardOwnerId
            type = CardTypeImpl.Green
            subheading = getString(R.string.medication_scan_status_success_processing_subheading)
            data = MedicationProgressIndicationState.Complete(
                headerText = getString(R.string.medication_scan_status_progress_indication_complete_header)
            )

            button {
                type = CardButtonTypeImpl.Primary
                text = getString(R.string.medication_scan_status_complete_confirm)
            }
        }
    }

    /**
     * Only complete and error cards get a "Widget name" property; processing and uploading cards
     * fall through the when and add nothing.
     */
    override fun appendToWidgetAnalytics(widgetProperties: AnalyticsProperty.WidgetProperties, cardConfig: CardConfig): Unit = with(widgetProperties) {
        when (cardConfig.data) {
            is MedicationProgressIndicationState.Complete -> {
                customProperty(
                    "Widget name",
                    "Confirm med scan"
                )
            }
            is MedicationProgressIndicationState.Error -> {
                customProperty(
                    "Widget name",
                    "Med scan error"
                )
            }
        }
    }

    /**
     * Clicks on processing or uploading cards are not tracked, since only complete and error data
     * match.
     */
    override fun onCardConfigAction(position: Int, event: CardViewItemEvent) {
        when (event.cardConfig.data) {
            is MedicationProgressIndicationState.Complete,
            is MedicationProgressIndicationState.Error -> {
                analyticsProvider.trackCardConfigButtonClicked(position, event, ::appendToWidgetAnalytics)
            }
        }
    }

    /**
     * Same filter as for clicks: only complete and error cards report a view.
     */
    override fun onCardConfigDidAppear(position: Int, cardConfig: CardConfig) {
        when (cardConfig.data) {
            is MedicationProgressIndicationState.Complete,
            is MedicationProgressIndicationState.Error -> {
                analyticsProvider.trackCardConfigViewed(position, cardConfig, ::appendToWidgetAnalytics)
            }
        }
    }

    /**
     * Runs in its own main-thread coroutine; the card is dismissed only after dismissScanFailure
     * has returned for the current person.
     */
    fun onDismissErrorRequested() {
        scopeFor(this, Dispatchers.Main).launch {
            val currentPerson = this@MedicationScanStatusCardPresenter.currentPerson
            currentPerson.dismissScanFailure()
            this@MedicationScanStatusCardPresenter.pushDismissCardState()
        }
    }

    /**
     * The annotation lets the event bus deliver here; the body explicitly calls the interface's
     * default implementation through the qualified super.
     */
    @Subscribe
    override fun onMedicationSyncEvent(event: MedicationsSyncEvent) {
        super<MedicationScanStatusChanges>.onMedicationSyncEvent(event)
    }

    /**
     * Computes the card as soon as a person is available, since refresh reads currentPerson.
     */
    override fun onPersonInitialized(person: Person) {
        refresh("onPersonInitialized")
    }

    @Subscribe
    override fun onScanSessionSyncEvent(event: ScansSessionSyncEvent) {
        super<MedicationScanStatusChanges>.onScanSessionSyncEvent(event)
    }

    @Subscribe
    override fun onScanSessionUploadEvent(event: ScanSessionTransferEvent) {
        super<MedicationScanStatusChanges>.onScanSessionUploadEvent(event)
    }

    /**
     * Builds a fresh grey card for each progress report, with itemNr formatted into the header, so
     * itemNr 3 gives the uploading header with 3 in it.
     */
    override fun onScanSessionUploadProgress(itemNr: Int) {
        this.pushDisplayCardState(cardConfig{
                ownerId = cardOwnerId
                type = CardTypeImpl.Grey
                subheading = getString(R.string.medication_scan_status_processing_subheading)
                data = MedicationProgressIndicationState.Uploading(
                    headerText = getString(
                        R.string.medication_scan_status_progress_indication_uploading_header,
                        itemNr
                    )
                )
            }
        )
    }

    /**
     * Primary on an error card clears the failure and reopens adding medications; primary on a
     * complete card opens the medications view; secondary on any card dismisses it, clearing the
     * failure first when it is an error card.
     */
    override fun onViewEvent(event: ViewEvent) {
        if (event is CardViewItemEvent.PrimaryButtonClicked) {
            when (event.cardConfig.data) {
                // Error card: retry adding medications, by scan when it is available
                is MedicationProgressIndicationState.Error -> {
                    // This launches a separate coroutine; the retry action below does not wait for
                    // the failure to be cleared.
                    onDismissErrorRequested()

                    // Taken before launching, so the coroutine answers through this event's module
                    // callback.
                    val data = event.moduleData
                    scopeFor(this, Dispatchers.Main).launch {
                        val currentPerson = this@MedicationScanStatusCardPresenter.currentPerson
                        val scanStatusCurrentPersonOption = currentPerson.scanStatus()
                        // Elvis binds tighter than &&, so this is camera available and (active, or
                        // false when status is null); with the camera available but no scan status
                        // it is false and the add action is used.
                        val showScan = !moduleSettings.isCameraNotAvailable && scanStatusCurrentPersonOption?.mActive ?: false
                        if (showScan) {
                            // Both retry actions carry source=Dashboard, added to the builder
                            // before the person and module are set.
                            data.moduleCallback.onModuleActionAsked(ModuleUri.performActionScanMedication().apply { mBuilder.appendQueryParameter("source", "Dashboard") }.forPerson(uri).on("medications").build())
                        } else {
                            data.moduleCallback.onModuleActionAsked(ModuleUri.performActionAdd().apply { mBuilder.appendQueryParameter("source", "Dashboard") }.forPerson(uri).on("medications").build())
                        }
                    }
                }
                // Complete card: open the medications section
                is MedicationProgressIndicationState.Complete -> {
                    // Unlike the retry actions, the view action carries no source parameter.
                    event.moduleData.moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionView().forPerson(uri).on("medications")
                            .build()
                    )
                }
            }
        } else if (event is CardViewItemEvent.SecondaryButtonClicked) {
            // Only error cards clear the scan failure; other cards are just dismissed by the next
            // line.
            if (event.cardConfig.data is MedicationProgressIndicationState.Error) {
                onDismissErrorRequested()
            }
            this.pushDismissCardState()
        }
    }

    override fun onNoNetworkForCardScanUpload() {
        // Not implemented
    }

    override fun onScanSessionUploadStarted() {
        // Not implemented
    }

    /**
     * Order of checks: no status dismisses; a persistent message with a null or empty temporary
     * one shows processing; otherwise a non-blank, undismissed temporary message shows the error;
     * otherwise unconfirmed scanned medications show complete; else the card is dismissed.
     */
    override fun refresh(source: String) {
        scopeFor(this, Dispatchers.Main).launch {
            val currentPerson = this@MedicationScanStatusCardPresenter.currentPerson
            val scanStatusCurrentPerson = currentPerson.scanStatus()
            if (scanStatusCurrentPerson == null) {
                this@MedicationScanStatusCardPresenter.pushDismissCardState()
                return@launch
            }

            val messageTemporary = scanStatusCurrentPerson.mMessage?.mTemporary
            val hasMessagePersistent = scanStatusCurrentPerson.mMessage?.mPersistent.isPresent()
            // A temporary message of only spaces is not empty, so it skips processing here and
            // later fails the non-blank test, landing in complete or dismiss.
            if (hasMessagePersistent && messageTemporary.isNullOrEmpty()) { // Processing
                val message = StringBuilder()
                scanStatusCurrentPerson.mMessage?.mPersistent?.run {
                    // The persistent message is treated as HTML and converted to plain text for
                    // the header.
                    val stringHtml = Html.fromHtml(this) as SpannableStringBuilder
                    if (stringHtml.toString().endsWith("\n\n")) {
                        // Remove the trailing blank line left by Html.fromHtml()
                        stringHtml.delete(stringHtml.length - 2, stringHtml.length)
                    }
                    message.append(stringHtml.toString())
                }
                this@MedicationScanStatusCardPresenter.pushDisplayCardState(cardConfig{
                        ownerId = cardOwnerId
                        type = CardTypeImpl.Grey
                        subheading =
                            getString(R.string.medication_scan_status_processing_subheading)
                        data =
                            MedicationProgressIndicationState.Processing(headerText = message.toString())
                    }
                )
            } else {
                // The lambda parameter here is the status message, not the person, despite its
                // name.
                val hasMessageTemporary = scanStatusCurrentPerson.mMessage?.let { currentPerson ->
                    val temporaryNotEmpty = currentPerson.mTemporary != null && !currentPerson.mTemporary.isBlank()
                    // Shown when never dismissed, or when the dismissal is strictly earlier than
                    // the message update: dismissed 100 and updated 105 shows the error, dismissed
                    // 105 and updated 100 hides it, and equal times hide it because isBefore is
                    // strict.
                    return@let temporaryNotEmpty &&
                        (scanStatusCurrentPerson.mDismissedAt == null || DateUtils.getDateTimeFromTimestamp(scanStatusCurrentPerson.mDismissedAt).isBefore(DateUtils.getDateTimeFromTimestamp(currentPerson.mUpdatedAt)))
                } ?: false

                if (hasMessageTemporary) { // Error
                    val message = StringBuilder()
                    // The temporary text goes into the footer as is, without the HTML conversion
                    // used for the persistent message.
                    scanStatusCurrentPerson.mMessage?.mTemporary?.run {
                        message.append(this)
                    }

                    this@MedicationScanStatusCardPresenter.pushDisplayCardState(cardConfig{
                            ownerId = cardOwnerId
                            type = CardTypeImpl.Red
                            subheading =
                                getString(R.string.medication_scan_status_processing_subheading)
                            data = MedicationProgressIndicationState.Error(
                                headerText = getString(R.string.medication_scan_status_progress_indication_error_header),
                                footerText = message.toString(),
                                code = R.drawable.icon_error
                            )

                            // Both builders receive this presenter, and the error card's primary
                            // and secondary clicks are handled in onViewEvent.
                            button(MedicationScanErrorButtonsBuilder(0, this@MedicationScanStatusCardPresenter))
                            button(MedicationScanErrorButtonsBuilder(1, this@MedicationScanStatusCardPresenter))
                        }
                    )
                } else {
                    // Only reached when there is neither a processing message nor a visible error.
                    val medicationsNotConfirmed = currentPerson.unconfirmedScannedMedications()

                    if (medicationsNotConfirmed.isNotEmpty()) { // Complete
                        this@MedicationScanStatusCardPresenter.pushDisplayCardState(completeCard)
                    } else { // Dismiss
                        this@MedicationScanStatusCardPresenter.pushDismissCardState()
                    }
                }
            }
        }
    }
}
