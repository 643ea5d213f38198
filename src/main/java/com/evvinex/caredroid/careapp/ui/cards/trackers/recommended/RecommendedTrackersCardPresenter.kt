/*
 * Builds one dashboard card that recommends a tracker to the current person, using the
 * recommendation at index cardNumber among that person's stored recommended trackers. loadData
 * queries recommendations and samples on an IO coroutine and pushes either a DisplayCard or a
 * DismissCard state keyed by cardOwnerId. It runs again when recommendations or samples change,
 * when the person changes or is initialized, and when either sync event reports progress 100. The
 * primary button asks the module callback to open the tracker's add action, and the secondary
 * button hides the card and records the dismissal in CardsPreferences. The recommendedTracker
 * field is set only by loadData and is read by tracker, the analytics code and onViewEvent, so
 * those need a load that found a recommendation first.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recommended

import androidx.transition.cardConfig
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.RecommendedTrackersSyncEvent
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RecommendedTrackersCardPresenter(cardNumber: Int) : BasePersonCareDroidPresenter(true), CardConfigEmitter {
    /**
     * The owner id includes the card number, so presenters with different numbers own separate
     * cards; for example, cardNumber 2 gives "RECOMMENDED_TRACKER_CARD_2".
     */
    override val cardOwnerId: String = "RECOMMENDED_TRACKER_CARD_$cardNumber"

    private val cardNumber: Int =  cardNumber

    /**
     * Assigned only in loadData when a recommendation exists at cardNumber; reading it before that
     * throws, because it is lateinit.
     */
    private lateinit var recommendedTracker: RecommendedTracker

    /**
     * Looked up in the registry on every read; both non-null assertions throw if the
     * recommendation has no type or no tracker is registered for it.
     */
    val tracker: Tracker
        get() = TrackingRegistry.getInstance().getTracker(recommendedTracker.type!!)!!

    override fun appendToWidgetAnalytics(widgetProperties: AnalyticsProperty.WidgetProperties, cardConfig: CardConfig) {
        widgetProperties.trackerType(tracker.mAnalyticsCode)
    }

    /**
     * The label's third part renames the reason "tracker" to "tracking" and keeps any other reason
     * as it is; for example, basedOn "condition" gives "Recommended tracker (condition)".
     */
    override val analyticsProvider: CardConfigAnalyticsProvider get() {
        return CardConfigAnalyticsProvider("Tracking",
                "First use",
                String.format("Recommended tracker (%s)", when (val basedOn = recommendedTracker.reason.basedOn) {
                    "tracker" -> "tracking"
                    else -> basedOn
                }),
                "Dashboard")
    }

    /**
     * The checks run in this order: the recommendation exists, its tracker is registered, it has
     * no samples yet, it was not dismissed, and its reason is known. Any failed check pushes
     * DismissCard and stops.
     */
    fun loadData() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val recommendedTrackers = Content.get().getBaseDao(RecommendedTracker::class.java).queryBuilder()
                    .apply { where().eq("person_local_id", currentPerson.localId) }
                    .query()

            // getOrNull turns a missing index into a dismissal; with two stored recommendations,
            // card numbers 0 and 1 get one each and card 2 falls through to the else branch.
            val recommendedTracker = recommendedTrackers.getOrNull(cardNumber)
            if (recommendedTracker != null) {
                this@RecommendedTrackersCardPresenter.recommendedTracker = recommendedTracker

                // This check comes before any use of the tracker getter, because that getter would
                // throw on a missing tracker.
                val trackerFound = TrackingRegistry.getInstance().getTracker(recommendedTracker.type!!) != null
                if (!trackerFound) {
                    pushState(CardViewItemState.DismissCard(cardOwnerId))
                    return@launch
                }

                val reason = recommendedTracker.reason
                // One stored sample of the tracker's type for this person is enough to hide the
                // card.
                val sample = Content.get().getBaseDao(Sample::class.java).queryBuilder()
                        .where()
                        .eq("person_local_id", currentPerson.localId)
                        .and()
                        .eq("type", tracker.mType)
                        .queryForFirst()

                // A tracker that already has samples needs no recommendation
                if (!trackerFound || sample != null) {
                    pushState(CardViewItemState.DismissCard(cardOwnerId))
                    return@launch
                }

                // This reads the dismissal that the secondary button saves, so a dismissed card
                // stays hidden on later reloads.
                if (CardsPreferences.recommendedTrackerCardDismissed(currentPerson.localId, recommendedTracker)) {
                    pushState(CardViewItemState.DismissCard(cardOwnerId))
                    return@launch
                }

                // Only known recommendation reasons produce a card
                when (reason.basedOn) {
                    "tracker", "condition", "popular", "medication" -> {
                        // Popular recommendations get a grey card with fixed texts, and all others
                        // get a green card whose body names the basis of the recommendation.
                        pushState(CardViewItemState.DisplayCard(cardConfig{
                            ownerId = cardOwnerId
                            if (recommendedTracker.reason.isPopular) {
                                type = CardTypeImpl.Grey
                                subheading = getString(R.string.card_recommended_tracker_subheading_popular)
                                headline = getString(tracker.mNameResId)
                                body = getString(R.string.card_recommended_tracker_body_popular)
                            } else {
                                type = CardTypeImpl.Green
                                subheading = getString(R.string.card_recommended_tracker_subheading_recommended)
                                headline = getString(tracker.mNameResId)

                                // Gets a readable basis: a medication name looked up by the id in
                                // reason.value, condition text used as it is, or the localized
                                // name of the tracker named in reason.value.
                                val basedOn = when (recommendedTracker.reason.basedOn) {
                                    "medication" -> {
                                        val medicationId = reason.value
                                        Content.get().getBaseDao(Medication::class.java).queryBuilder()
                                                .apply { where().eq("id", medicationId) }
                                                .queryForFirst()
                                                ?.name
                                    }
                                    "condition" -> {
                                        reason.value
                                    }
                                    "tracker" -> {
                                        val name = reason.value
                                        // This lookup throws if reason.value is null or names no
                                        // registered tracker.
                                        val tracker: Tracker = TrackingRegistry.getInstance().getTracker(name!!)!!
                                        ContextHolder.application.getString(tracker.mNameResId)
                                    }
                                    else -> null
                                }
                                // When the medication query finds no row, basedOn is null and the
                                // card is shown without body text.
                                if (basedOn != null) {
                                    body = applicationContext.getString(R.string.card_recommended_tracker_body_based_on, basedOn)
                                }
                            }


                            icon {
                                id = tracker.mIconResId
                            }
                            button {
                                text = getString(R.string.card_recommended_tracker_button_track)
                            }
                            button {
                                text = getString(R.string.card_recommended_tracker_button_dismiss)
                            }
                        }))
                    }
                    else -> pushState(CardViewItemState.DismissCard(cardOwnerId))
                }
            } else {
                pushState(CardViewItemState.DismissCard(cardOwnerId))
            }
        }

    }

    /**
     * These are the two model classes that onContentChanged accepts as a reason to reload.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> {
        return listOf(RecommendedTracker::class.java, Sample::class.java)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == RecommendedTracker::class.java || dataClass == Sample::class.java) {
            loadData()
        }
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        loadData()
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    /**
     * Sync progress events below 100 are ignored, so the card reloads once per finished sample
     * sync.
     */
    @Subscribe
    fun onSyncChanged(event: SampleSyncEvent) {
        if (event.mProgress == 100) {
            loadData()
        }
    }

    @Subscribe
    fun onSyncChanged(event: RecommendedTrackersSyncEvent) {
        // Same rule for recommendation syncs: the card reloads only when the sync has finished.
        if (event.progress == 100) {
            loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        if (event is CardViewItemEvent.PrimaryButtonClicked) {
            // Builds an add-action URI for the "tracking" module, with the tracker's type as id,
            // scoped to the current person and tagged with source "Dashboard".
            event.moduleData.moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionAdd()
                            .apply { mBuilder.appendQueryParameter("source", "Dashboard") }
                            .forPerson(currentPerson.localId)
                            .on("tracking")
                            .withId(tracker.mType)
                            .build())
        } else if (event is CardViewItemEvent.SecondaryButtonClicked) {
            // The card is hidden right away, and the saved dismissal makes later loadData runs
            // dismiss it again at the preferences check.
            pushState(CardViewItemState.DismissCard(event.cardConfig.ownerId))
            CardsPreferences.dismissedRecommendedTrackerCard(currentPerson.localId, recommendedTracker)
        }
    }
}
