/*
 * Loads the tracker settings for the current person and for the tracker type taken from the module
 * URI, and pushes them to the view as TrackerSettingsLoaded. When nothing is stored yet, it builds
 * default settings with one valueless target per measurement type the tracker reports. Loading
 * runs when the person is initialized and again only when the person id changes. On a
 * SaveTrackerSettings event it saves the settings, syncs the module config, then asks the module
 * callback to close the edit screen, all in that order inside one coroutine.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import androidx.transition.queryTrackerSettingsForTracker
import androidx.transition.sync

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.TrackerTarget
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.ktx.saveToDatabaseAsync
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ext.mainScope

import kotlinx.coroutines.launch

class TrackerTargetEditPresenter : BasePersonCareDroidPresenter(true) {

    /**
     * Tracker type is the entity id string of the module URI; lazy, so uri must be set before the
     * first load.
     */
    private val trackerType by lazy { ModuleUri.getEntityIdString(uri) }

    fun loadData() {
        mainScope.launch {
            val person = currentPerson
            val trackerSettings = person.queryTrackerSettingsForTracker(trackerType)
                ?: run {
                    val trackerSettings = TrackerSettings()
                    val tracker = TrackingRegistry.getInstance().getTracker(trackerType)

                    // A missing tracker or info provider gives a null list, which becomes empty,
                    // so the defaults then carry no targets.
                    val types = tracker?.mInfoProvider?.getMeasurementConfig(tracker, applicationContext)?.measurementTypes
                    val measurementTypes = types ?: emptyList<String>()

                    trackerSettings.personLocalId = currentPerson.localId
                    trackerSettings.type = trackerType
                    // Each target starts with only its measurement type, so the view shows no goal
                    // value for any of them.
                    trackerSettings.targets = TrackerSettings.TrackerTargets().apply {
                        measurementTypes.forEach { currentType ->
                            add(TrackerTarget(currentType))
                        }
                    }

                    trackerSettings
                }

            pushState(TrackerTargetEditViewState.TrackerSettingsLoaded(currentPerson, trackerSettings))
        }
    }

    /*
     * Override methods
     */

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // Other person field changes keep the loaded settings; only a different person needs a
        // reload.
        if (changes.personIdChanged) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is TrackerTargetEditViewEvent.SaveTrackerSettings -> {
                mainScope.launch {
                    val trackerSettings = event.trackerSettings
                    // Settings are saved before the sync and the close request, so the close comes
                    // last.
                    trackerSettings.saveToDatabaseAsync(true)
                    val config = ModulesProvider.getInstance().get(moduleSyncUri())
                    this@TrackerTargetEditPresenter.sync(config)
                    event.moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).on("tracking_target").build())
                }
            }
        }
    }
}
