/*
 * Builds the recent trackers dashboard card for the current person. loadData runs on the IO
 * dispatcher and queries the newest sample of each type for the person, skipping deleted samples.
 * It keeps up to three samples whose type the tracking registry supports. It then pushes a dismiss
 * state if there are no samples, or otherwise a grey card config whose data is a RenderCard of
 * those items. Data is reloaded on person initialization, a person id change, a Sample content
 * change and completed medication or sample syncs for the current person. onViewEvent turns the
 * see-all button and row clicks into module URIs for the tracking module.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import androidx.transition.bindMeasurements
import androidx.transition.cardConfig
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import com.walmart.caredroid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RecentTrackerCardPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {

    /**
     * Also written into the card config as ownerId, so pushed states match this owner.
     */
    override val cardOwnerId: String = "RECENT_TRACKERS"

    override val analyticsProvider: CardConfigAnalyticsProvider =
            CardConfigAnalyticsProvider("Tracking", "Insight", "Recent activity", "Dashboard")

    fun loadData() {
        // Each call starts its own coroutine, so several triggers in quick succession each run the
        // query and push their own state.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val sampleDao = Content.get().getBaseDao(Sample::class.java)
            val queryBuilder = sampleDao.queryBuilder()
            // Latest sample of each type for the current person
            queryBuilder.orderBy("timestamp", false).groupBy("type").having(String.format("MAX(%s)", "timestamp")).where()
                    .eq("person_local_id", ModuleUri.getPersonId(uri)).and().eq("is_deleted", false)
            val preparedQuery = queryBuilder.prepare()
            queryBuilder.selectColumns("_id")
            val samples = sampleDao.query(preparedQuery)
            bindMeasurements(queryBuilder, samples)
            val trackerItems = mutableListOf<RecentTrackerItem>()
            // An empty result removes the card, and no display state is pushed in that case.
            if (samples.isEmpty()) {
                this@RecentTrackerCardPresenter.pushDismissCardState()
            } else {
                val registry = TrackingRegistry.getInstance()
                // Samples come newest first. For example, with types A (supported), B
                // (unsupported), C, D and E (supported), the card gets A, C and D, and E is
                // dropped by the cap of three.
                for (sample in samples) {
                    if (registry.isSupported(sample.type)) {
                        if (trackerItems.size < 3) {
                            trackerItems.add(RecentTrackerItem(sample))
                        }
                    }
                }
                // If every sample has an unsupported type, the card is still displayed with an
                // empty item list.
                this@RecentTrackerCardPresenter.pushDisplayCardState(cardConfig{
                    ownerId = cardOwnerId
                    data = RecentTrackerCardViewState.RenderCard(trackerItems)
                    type = CardTypeImpl.Grey
                    subheading = getString(R.string.card_recent_trackers_subheading)
                    headline = getString(R.string.card_recent_trackers_title)
                    icon {
                        id = R.drawable.illustration_rounded_trackers
                    }
                    button {
                        type = CardButtonTypeImpl.Primary
                        text = getString(R.string.card_recent_trackers_see_all)
                    }
                })
            }
        }
    }

    /**
     * Equality and hash come from the sample alone, so two items wrapping equal samples compare
     * equal whatever their tracker.
     */
    class RecentTrackerItem(val sample: Sample) {

        /**
         * Throws if the registry has no tracker for the type, so items must be built only for
         * supported types, as loadData does after isSupported.
         */
        var tracker: Tracker = TrackingRegistry.getInstance().getTracker(sample.type)!!

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is RecentTrackerItem) return false
            val that = o
            return sample == that.sample
        }

        override fun hashCode(): Int {
            return sample.hashCode()
        }

        override fun toString(): String {
            return "RecentTrackerItem(sample=$sample)"
        }
    }

    /**
     * Only changes to Sample content trigger a reload; other model classes are ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == Sample::class.java) {
            loadData()
        }
    }

    /**
     * The check reads the person's own fieldChanges rather than the changes argument, and it
     * reloads only when that reports a person id change.
     */
    public override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        val fieldChanges = person.fieldChanges
        if (fieldChanges != null && fieldChanges.personIdChanged) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    @Subscribe
    public fun onSyncMedicationChanged(event: MedicationsSyncEvent) {
        // The reload needs both a finished sync and a local id matching the person shown.
        if (event.isDone) {
            if (event.mLocalId == currentPerson.localId) {
                loadData()
            }
        }
    }

    @Subscribe
    public fun onSyncSampleChanged(event: SampleSyncEvent) {
        // A sample sync reloads only on a successful result at full progress for the current
        // person, so partial progress events are ignored.
        if (CareDroidException.isSuccess(event.mResult) && event.mProgress == 100) {
            if (event.mLocalId == currentPerson.localId) {
                loadData()
            }
        }
    }

    override fun onViewEvent(viewEvent: ViewEvent) {
        // The see-all button opens the tracking module view for the card's person, tagged with
        // source=Dashboard.
        if (viewEvent is CardViewItemEvent.PrimaryButtonClicked) {
            val moduleUri = ModuleUri.performActionView()
            moduleUri.mBuilder.appendQueryParameter("source", "Dashboard")
            viewEvent.moduleData.moduleCallback.onModuleActionAsked(
                    moduleUri
                            .forPerson(viewEvent.moduleData.uri)
                            .on("tracking")
                            .build())
        } else if (viewEvent is CardViewItemEvent.CustomContentEvent) {
            val customContentEvent = viewEvent.customContentEvent
            if (customContentEvent is RecentTrackerCardViewEvent.TrackerItemClicked) {
                val moduleUri = ModuleUri.performActionViewer()
                moduleUri.mBuilder.appendQueryParameter("source", "Dashboard")
                // A row click opens the tracking viewer, using the clicked sample's type as the
                // id.
                viewEvent.moduleData.moduleCallback.onModuleActionAsked(moduleUri.forPerson(viewEvent.moduleData.uri).on("tracking").withId(customContentEvent.trackerItem.sample.type).build())
            }
        }
    }
}
