/*
 * Drives an onboarding page showing one card per chosen tracker type, where each card can be
 * skipped or used to open an add-measurement flow. updateSelectedTrackers stores the person and
 * types, then loadTrackers rebuilds the card list off the main thread and pushes it as a list
 * state. Card button events return through onViewEvent: skipping records the type and reloads,
 * while the primary button remembers the type and asks the module callback to open tracking for
 * that person. After a success overlay finishes, a reload drops the recorded type.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.ui.common.queryable.querySamples
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TrackHealthSelectionButtonsBuilder

class OnboardingFlowTrackHealthSelectionPresenter : BaseCareDroidPresenter(true) {

    var personId: Long = 0L

    var trackerTypes: List<String> = emptyList()
    /**
     * Set by the primary button; loadTrackers looks for the newest sample of this type to decide
     * which card gets the success overlay.
     */
    var trackerTypeClicked: String? = null

    /**
     * In the shown code this set and skippedTypes are only added to, so a removed card does not
     * come back while this presenter lives.
     */
    var recordedSampleTypes = mutableSetOf<String>()

    var skippedTypes = mutableSetOf<String>()

    override fun onViewAttached(owner: LifecycleOwner) {
        // Do nothing
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.SecondaryButtonClicked -> {
                // The card data is the tracker type string set in buildCardConfig, so the cast
                // relies on every card being built there.
                skippedTypes.add(event.cardConfig.data as String)
                mainScope.launch {
                    loadTrackers()
                }
            }
            is CardViewItemEvent.PrimaryButtonClicked -> {
                trackerTypeClicked = event.cardConfig.data as String

                val moduleData = event.moduleData
                val trackerType = event.cardConfig.data as String

                val uri = ModuleUri.performActionAdd()
                uri.mBuilder.appendQueryParameter("source", "Onboarding")
                // The tracker type is passed under the default reminder key
                uri.mBuilder.appendQueryParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, trackerType)
                // Asks the edit screen for silent reminder setup when it is opened from this page.
                uri.withParcelableArgument(
                    TrackingEditFragment.KEY_PARAMETERS,
                    TrackingEditFragment.Parameters.Builder()
                        .apply { mSilentReminderSetup = true }
                        .build()
                )
                val moduleUri: Uri = uri
                    .forPerson(personId)
                    .on("tracking")
                    .withId(trackerType)
                    .build()
                // Navigation is delegated to the module callback carried in the event, so this
                // presenter never starts the edit screen itself.
                moduleData.moduleCallback.onModuleActionAsked(moduleUri)
            }
            is CardViewItemEvent.OverlayIsDone -> {
                mainScope.launch {
                    loadTrackers()
                }
            }
        }
    }

    suspend fun loadTrackers() {
        withContext(Dispatchers.Default) {
            val person = OrmLiteUtils.queryPersonById(personId)
            // Sorting by localId descending makes firstOrNull below return the most recently
            // stored sample of a type.
            val samples = person.querySamples(trackerTypes).sortedByDescending { it.localId }

            // Null when no type has been clicked yet or the person has no sample of that type, in
            // which case no card gets an overlay.
            val newRecordedSample = samples.firstOrNull { sample -> sample.type == trackerTypeClicked }

            val items = trackerTypes
                .filterNot { recordedSampleTypes.contains(it) || skippedTypes.contains(it) }
                .map {
                    // Throws if a selected type has no registered tracker.
                    val tracker = TrackingRegistry.getInstance().getTracker(it)!!

                    if (newRecordedSample?.type == it) {
                        // The filter above has already run, so this card still shows once with its
                        // overlay. For example, types A and B with a new A sample give A with an
                        // overlay plus a plain B; the reload after OverlayIsDone leaves only B.
                        recordedSampleTypes.add(it)
                        val measurementInfo = tracker.mInfoProvider.getMeasurementInfo(applicationContext.resources, newRecordedSample)
                        val overlayText = measurementInfo
                            .sortedWith(compareBy<MeasurementInfo>({ it.mUnit }, { newRecordedSample.type }))
                            .joinToString("\n") { measurementInfo ->
                                "${measurementInfo.mValue} ${measurementInfo.mUnit ?: ""}"
                            }
                        buildCardConfig(tracker, true, overlayText)
                    } else {
                        buildCardConfig(tracker, false, "")
                    }
                }.map {
                    CardRecyclerViewItem(it)
                }
            // Called from the Default dispatcher, so pushState must accept updates off the main
            // thread.
            pushState(RecyclerViewState.ListLoaded(items))
        }
    }

    /**
     * Produces the card for one tracker; the overlay with the measurement text is added only when
     * showOverlay is true.
     */
    fun buildCardConfig(tracker: Tracker, showOverlay: Boolean, overlayText: String): CardConfig {
        val secondaryButtonText = getString(R.string.skip)
        val trackerName = getString(tracker.mNameResId)
        return cardConfig {
            ownerId = "ONBOARDING_TRACKER_CARD"
            auxiliaryId = tracker.mType
            subheading = getString(R.string.module_onboarding_flow_track_health_selection_card_subheading)
            headline = trackerName
            type = CardTypeImpl.Green
            data = tracker.mType

            icon {
                id = tracker.mIconResId
            }

            body = getString(R.string.module_onboarding_flow_track_health_selection_card_description, trackerName.lowercase(java.util.Locale.getDefault()))
            button(TrackHealthSelectionButtonsBuilder(1, secondaryButtonText))
            button(TrackHealthSelectionButtonsBuilder(0, this@OnboardingFlowTrackHealthSelectionPresenter))

            if (showOverlay) {
                overlay {
                    revealColorId = R.color.green5
                    icon = R.drawable.icon_success
                    iconTint = R.color.green100
                    subheader = getString(
                        R.string.module_onboarding_flow_track_health_selection_card_overlay_subheading,
                        trackerName
                    )
                    headline = overlayText
                }
            }
        }
    }

    fun updateSelectedTrackers(trackerTypes: List<String>, personId: Long) {
        mainScope.launch {
            // The fields are assigned on the main scope just before loading, so a reload started
            // from a card event reads the same values.
            this@OnboardingFlowTrackHealthSelectionPresenter.trackerTypes = trackerTypes
            this@OnboardingFlowTrackHealthSelectionPresenter.personId = personId
            loadTrackers()
        }
    }
}
