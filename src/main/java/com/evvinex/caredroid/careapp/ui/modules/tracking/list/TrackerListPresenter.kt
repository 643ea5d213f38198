/*
 * Presents the tracker card list. A load runs when the person is set, when an observed model
 * (samples, reminders or tracker settings) changes, and when the tracking module's settings
 * change. Each load builds the items off the main thread and pushes them as one ListLoaded state.
 * Card events become navigation requests built from the card's data, and a refresh request starts
 * a sync. onCleared removes the settings callback registered at person setup.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import app.helpers.AppHelper
import androidx.transition.cardConfig
import com.evvinex.caredroid.amalia.viewevent.SimpleModuleViewEvent
import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.LocalNotification
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the person's visible trackers, in their saved order, as cards with a preview chart; a card
 * opens its tracker, its button adds a sample, and a pull to refresh syncs the samples.
 */
class TrackerListPresenter : BasePersonCareDroidPresenter(true), ModuleLocalSettings.Callback {

    companion object {
        /**
         * BuildCardConfigAction stamps this on every card the list builds.
         */
        const val CARD_OWNER_ID = "TRACKER_LIST_CARD"
    }

    /** Every tracker the app knows; the list block drops the hidden ones. */
    val trackers: List<Tracker>
        get() = TrackingRegistry.getInstance().getAllTrackers()

    /** The tracking module's settings: hidden trackers and their order, per person. */
    val settings: TrackingLocalSettings
        get() = AppHelper.moduleSettingsFor("tracking") as TrackingLocalSettings

    override fun observableModels(): List<Class<out BaseCachedModel>> =
            listOf(Sample::class.java, SampleReminder::class.java, TrackerSettings::class.java)

    /**
     * dataClass is ignored, so every change reloads the full list for the current person.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        loadTrackers(currentPerson)
    }

    override fun onPersonInitialized(person: Person) {
        // Trackers shown or hidden and reordered in tracker setup reload the list.
        settings.registerCallback(this)
        loadTrackers(person)
    }

    /**
     * The settings name is ignored, so any change reloads the list.
     */
    override fun onModuleLocalSettingsChanged(name: String) {
        loadTrackers(currentPerson)
    }

    override fun onCleared() {
        // Unregistering before the base cleanup stops settings changes from reloading a cleared
        // presenter.
        settings.unregisterCallback(this)
        super.onCleared()
    }

    private fun loadTrackers(person: Person) {
        mainScope.launch {
            // The block runs on the Default dispatcher, and the result comes back to the main
            // scope for pushState.
            val items = withContext(Dispatchers.Default) {
                LoadTrackersListItemsBlock(this@TrackerListPresenter, person).invoke(this)
            }
            // Each load replaces the whole list; overlapping loads are not cancelled, so the last
            // one to finish wins.
            pushState(RecyclerViewState.ListLoaded(items))
        }
    }

    /**
     * Wraps a BuildCardConfigAction in a CardConfig. The inputs stay on the action for its icon
     * and content actions to read.
     */
    fun buildCardConfig(
            tracker: Tracker,
            recommendation: RecommendedTracker?,
            chartDataReady: TrackerItemViewState.ChartDataReady,
            trackerReminders: List<SampleReminder>,
            localNotifications: List<LocalNotification>
    ): CardConfig = cardConfig(BuildCardConfigAction(this, tracker, recommendation, chartDataReady, trackerReminders, localNotifications))

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                // Adds a sample to the card's tracker.
                val uri = ModuleUri.performActionAdd()
                        .forPerson(uri)
                        .on("tracking")
                        .withId(event.cardConfig.data as String)
                        .build()
                // The URI carries the person, the tracking module, and the card's data (the
                // tracker type) as its id.
                pushState(SimpleModuleViewState.NavigationRequest(uri))
            }
            is CardViewItemEvent.ContentClicked -> {
                // Opens the card's tracker with its samples.
                val uri = ModuleUri.performActionViewer()
                        .forPerson(uri)
                        .on("tracking")
                        .withId(event.cardConfig.data as String)
                        .build()
                // The URI has the same shape as for a button click, but uses the viewer action.
                pushState(SimpleModuleViewState.NavigationRequest(uri))
            }
            // Samples and tracker settings.
            is SimpleModuleViewEvent.RefreshRequest -> sync(20, 33)
        }
    }
}
