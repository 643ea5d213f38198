/*
 * Decides whether to show a grey tracker promotion card for the current person and pushes either a
 * display state or a dismiss state. loadData starts a coroutine on the main dispatcher, and
 * loadCardState runs the database queries on the default dispatcher. Person setup and changes,
 * content changes for RecommendedTracker or Sample, finished syncs and recommended tracker card
 * dismissals all call loadData, so each one recomputes the card from storage. A primary button
 * click asks the module callback to open the tracking view for the current person.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.promo

import androidx.transition.cardConfig
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.RecommendedTrackersSyncEvent
import com.evvinex.caredroid.careapp.events.sync.SampleSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackerCardDismissEvent
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrackersPromoCardPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {

    /**
     * The same id goes into both DisplayCard and DismissCard, so the dismiss state targets the
     * card that was displayed.
     */
    override val cardOwnerId: String = "TRACKER_PROMOTION_CARD"

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
        "Tracking",
        "First use",
        "Explore trackers",
        "Dashboard"
    )

    /**
     * Declares the two model classes this presenter observes; onContentChanged checks for the same
     * two classes before reloading.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(
        RecommendedTracker::class.java,
        Sample::class.java
    )

    fun loadData() {
        // The coroutine runs on Main so that pushState is called there, while the queries move to
        // Default inside loadCardState.
        scopeFor(this, Dispatchers.Main).launch {
            pushState(loadCardState(currentPerson))
        }
    }

    private suspend fun loadCardState(person: Person): ViewState = withContext(Dispatchers.Default) {
        // queryForFirst yields null when the person has no stored sample, and that null is one of
        // the two conditions for showing the card.
        val sample = Content.get().getBaseDao(Sample::class.java).queryBuilder()
            .where().eq("person_local_id", person.localId).queryForFirst()
        val recommendedTrackers = AppHelper.queryBuilderFor(RecommendedTracker::class.java)
            .where().eq("person_local_id", person.localId).query()

        // True when every one of the first three recommended tracker cards was dismissed
        val nbDismissed = recommendedTrackers.take(3).map { recommendedTrackerCard ->
            CardsPreferences.recommendedTrackerCardDismissed(person.localId, recommendedTrackerCard)
        }.all { it }

        // take(3) ignores any trackers after the third, and all on an empty list is true. A person
        // with no samples and no recommended trackers therefore gets the card. With two trackers,
        // both dismissed, the card shows; with three, where the second is not dismissed, it is
        // dismissed.
        if (sample == null && nbDismissed) {
            CardViewItemState.DisplayCard(cardConfig{
                ownerId = cardOwnerId
                type = CardTypeImpl.Grey
                subheading = getString(R.string.card_tracker_promo_subheading)
                headline = getString(R.string.card_tracker_promo_headline)
                body = currentPerson.personalizeString(
                    R.string.card_tracker_promo_body_self_care,
                    R.string.card_tracker_promo_body_someone_else
                )
                icon { id = R.drawable.icon_nav_trackers ; tintId = R.color.color_primary }
                button {
                    type = CardButtonTypeImpl.Primary
                    text = getString(R.string.card_tracker_promo_cta)
                }
            })
        } else {
            // Hides the card once the person has any sample or one of the first three recommended
            // tracker cards has not been dismissed.
            CardViewItemState.DismissCard(cardOwnerId)
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        loadData()
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if(dataClass == RecommendedTracker::class.java || dataClass == Sample::class.java) {
            loadData()
        }
    }

    @Subscribe fun onRecommendedTrackersSynced(event: RecommendedTrackersSyncEvent) {
        // Only progress 100 reloads, so intermediate sync progress events do not re-run the
        // queries.
        if(event.progress == 100) loadData()
    }

    @Subscribe fun onSamplesSynced(event: SampleSyncEvent) {
        if(event.mProgress == 100) loadData()
    }

    @Subscribe fun onRecommendedTrackerCardDismissed(event: RecommendedTrackerCardDismissEvent) {
        loadData()
    }

    override fun onViewEvent(event: ViewEvent) {
        // Only PrimaryButtonClicked is handled, and other view events are ignored. The click
        // builds a performActionView URI with source set to Dashboard, for the current person's
        // localId, on tracking.
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> event.moduleData.moduleCallback.onModuleActionAsked(
                ModuleUri.performActionView()
                    .apply { mBuilder.appendQueryParameter("source", "Dashboard") }
                    .forPerson(currentPerson.localId)
                    .on("tracking")
                    .build())
        }
    }
}
