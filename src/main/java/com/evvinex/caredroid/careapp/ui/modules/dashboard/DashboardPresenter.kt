/*
 * Builds the dashboard's card list from a fixed set of child card presenters, whose emitted states
 * are folded into a shared PresenterRepository and turned into recycler items for the view.
 * onBindViewLifecycleOwner registers each child under a criteria label ("NOW", "UPCOMING" or
 * "RECOMMENDED"), recreates the channels and scopes, starts two collectors and then binds the
 * children with a ViewStateSender. States go through viewStateChannel to
 * observeChildPresenterViewStates on a Default-dispatcher scope, and every repository change sends
 * a rebuilt item list to a conflated channel. A Main-dispatcher collector debounces that list and
 * pushes it as RecyclerViewState.ListLoaded, while view events go back to the presenter that owns
 * the card or to the action tracker.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.common.CardGroupPresenter
import com.evvinex.caredroid.careapp.ui.cards.community.CommunityPromotionPresenter
import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.medicationpromotion.CreateMedicationPromotionCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPresenter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.StaleUseModulePromoterPresenter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.FirstUseModulePromoterPresenter
import com.evvinex.caredroid.careapp.ui.cards.referral.ReferralProgramPresenter
import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionPresenter
import com.evvinex.caredroid.careapp.ui.cards.reviews.PlayStoreReviewPresenter
import com.evvinex.caredroid.careapp.ui.cards.streaks.ActiveAdherenceStreakPresenter
import com.evvinex.caredroid.careapp.ui.cards.streaks.NewBestAdherenceStreakPresenter
import com.evvinex.caredroid.careapp.ui.cards.streaks.RecoverAdherenceStreakPresenter
import com.evvinex.caredroid.careapp.ui.cards.trackers.recommended.RecommendedTrackersCardPresenter
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.AmaliaCommonEvent
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class DashboardPresenter : BasePersonCareDroidPresenter(true) {

    /**
     * Conflated, so it keeps only the newest item list; lateinit, so reading it before the first
     * bind throws UninitializedPropertyAccessException.
     */
    private lateinit var latestRecyclerItemChannel: ConflatedBroadcastChannel<List<RecyclerItem>>
    /**
     * Rendezvous channel: each send suspends until the collector receives it, so emitters are
     * paced by repository updates and item rebuilds.
     */
    internal lateinit var viewStateChannel: Channel<ViewState>
    /**
     * Cleared at every bind and shared with the action tracker, so both see the same cards and
     * owners.
     */
    internal val presenterRepository: PresenterRepository = PresenterRepository()
    /**
     * Replaced at every bind by a plain Default-dispatcher scope, and cancelled in onViewDetached.
     */
    private var receiveViewStateScope = CoroutineScope(scopeFor(this, Dispatchers.Default).coroutineContext)
    internal var sendViewStateScope = CoroutineScope(Dispatchers.Main.immediate)
    /**
     * Registered in closeableObjects under "recycler_view_tracker" and built on the same
     * repository as the dashboard.
     */
    private val recyclerViewActionTracker = DashboardActionTracker(presenterRepository).also {
        closeableObjects["recycler_view_tracker"] = it
    }

    /**
     * The three recommended-tracker cards differ only by cardNumber (0, 1, 2), and inheritUri
     * copies the dashboard's module URI into each child when it is created.
     */
    private val recommendedTrackerPresenter1 by childPresenterProviderExt(inheritUri(this)) {
        RecommendedTrackersCardPresenter(cardNumber = 0)
    }
    private val recommendedTrackerPresenter2 by childPresenterProviderExt(inheritUri(this)) {
        RecommendedTrackersCardPresenter(cardNumber = 1)
    }
    private val recommendedTrackerPresenter3 by childPresenterProviderExt(inheritUri(this)) {
        RecommendedTrackersCardPresenter(cardNumber = 2)
    }

    private val reminderPromotionPresenter by childPresenterProviderExt(inheritUri(this)) { ReminderPromotionPresenter() }

    /**
     * The provider object is passed to lazy as its initializer, so the child is created on first
     * access, which is during registration in onBindViewLifecycleOwner.
     */
    private val trackerPromotionPresenter by lazy(TrackersPromoChildProvider(this, ModuleUriSync(this)))

    private val recentTrackerPresenter by lazy(RecentTrackerChildProvider(this, ModuleUriSync(this)))

    private val createMedicationPromotionPresenter by childPresenterProviderExt(inheritUri(this)) {
        CreateMedicationPromotionCardPresenter()
    }

    private val medicationScanStatusPresenter by childPresenterProviderExt(inheritUri(this)) {
        MedicationScanStatusCardPresenter()
    }

    // Adherence streaks
    private val streaksAdherenceActive by childPresenterProviderExt(inheritUri(this)) { ActiveAdherenceStreakPresenter() }
    private val streaksAdherenceNewBest by childPresenterProviderExt(inheritUri(this)) { NewBestAdherenceStreakPresenter() }
    private val streaksAdherenceRecover by childPresenterProviderExt(inheritUri(this)) { RecoverAdherenceStreakPresenter() }

    private val referralProgramPresenter by childPresenterProviderExt(inheritUri(this)) { ReferralProgramPresenter() }

    private val communityPromotionPresenter by childPresenterProviderExt(inheritUri(this)) { CommunityPromotionPresenter() }

    private val adherenceProgressPresenter by childPresenterProviderExt(inheritUri(this)) { AdherenceProgressCardPresenter("Dashboard") }

    private val firstUseModulePromoterPresenter: ModulePromoterPresenter by childPresenterProviderExt(inheritUri(this)) {
        FirstUseModulePromoterPresenter()
    }

    private val staleUseModulePromoterPresenter: ModulePromoterPresenter by childPresenterProviderExt(inheritUri(this)) {
        StaleUseModulePromoterPresenter()
    }

    private val conditionsPresenter by childPresenterProviderExt(inheritUri(this)) { ConditionsCardPresenter() }

    private val playStoreReviewPresenter by childPresenterProviderExt(inheritUri(this)) { PlayStoreReviewPresenter() }

    /**
     * Index 0, 1 and 2 select the earlier, ready and upcoming buckets; the cast throws
     * ClassCastException if the provider returns another presenter type.
     */
    private val earlierTimeBucketGroupPresenter: CardGroupPresenter by lazy {
        TimeBucketCardGroupProvider(0, this, null, this)() as CardGroupPresenter
    }

    private val readyTimeBucketGroupPresenter: CardGroupPresenter by lazy {
        TimeBucketCardGroupProvider(1, this, null, this)() as CardGroupPresenter
    }

    private val upcomingTimeBucketGroupPresenter: CardGroupPresenter by lazy {
        TimeBucketCardGroupProvider(2, this, null, this)() as CardGroupPresenter
    }

    /**
     * The order matters: the repository is cleared and refilled first, the channels and collectors
     * exist next, and the children are bound last, so their first states have a live channel and
     * collector to go to.
     */
    override fun onBindViewLifecycleOwner(viewLifecycleOwner: LifecycleOwner, person: Person) {
        presenterRepository.clearAll()
        // important cards
        listOf<BaseCareDroidPresenter>(
            createMedicationPromotionPresenter,
            streaksAdherenceRecover,
            streaksAdherenceActive,
            streaksAdherenceNewBest,
            earlierTimeBucketGroupPresenter,
            readyTimeBucketGroupPresenter,
            staleUseModulePromoterPresenter
        ).forEach { trackPresenterEmission(it, "NOW") }

        // upcoming cards
        listOf<BaseCareDroidPresenter>(
            upcomingTimeBucketGroupPresenter
        ).forEach { trackPresenterEmission(it, "UPCOMING") }

        // recommended cards
        listOf<BaseCareDroidPresenter>(
            adherenceProgressPresenter,
            reminderPromotionPresenter,
            medicationScanStatusPresenter,
            recentTrackerPresenter,
            trackerPromotionPresenter,
            recommendedTrackerPresenter1,
            recommendedTrackerPresenter2,
            recommendedTrackerPresenter3,
            firstUseModulePromoterPresenter,
            conditionsPresenter,
            playStoreReviewPresenter,
            referralProgramPresenter,
            communityPromotionPresenter
        ).forEach { trackPresenterEmission(it, "RECOMMENDED") }

        // Snapshot of the presenters registered above; only these are bound, one time each per
        // call.
        val childPresenters = presenterRepository.ownerIdToPresenterMap.values.toList()

        // New scopes and channels are made on every bind because onViewDetached cancels the old
        // scopes, and a cancelled scope starts no new coroutines.
        sendViewStateScope = CoroutineScope(Dispatchers.Main.immediate)
        receiveViewStateScope = CoroutineScope(Dispatchers.Default)
        viewStateChannel = Channel(Channel.RENDEZVOUS)
        latestRecyclerItemChannel = ConflatedBroadcastChannel()

        receiveViewStateScope.launch { observeChildPresenterViewStates() }
        scopeFor(this, Dispatchers.Main).launch { observeTransformedRecyclerItems() }

        // Each child gets its own ViewStateSender tied to this view lifecycle owner.
        childPresenters.forEach {
            it.bind(viewLifecycleOwner, ViewStateSender(this, viewLifecycleOwner))
        }
    }

    /**
     * Stops the state collector and any work launched on the send scope; the next bind creates new
     * scopes.
     */
    override fun onViewDetached(owner: LifecycleOwner) {
        sendViewStateScope.cancel()
        receiveViewStateScope.cancel()
    }

    /**
     * Card events go to the presenter that owns the event's card config, visibility events go to
     * the tracker, and any other event throws IllegalStateException.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent -> presenterRepository.presenterForCardConfig(event.cardConfig)
                .onViewEventUpcast(event)
            is AmaliaCommonEvent.NewVisibleItemsDetected -> recyclerViewActionTracker.enqueue(event.visibleItems)
            else -> error("Received $event - unable to determine which presenter to delegate it to")
        }
    }

    /**
     * Applies a state emitted by a child presenter to the repository.
     * Returns false when the state was pushed straight to the view instead.
     */
    @Synchronized
    fun updateRepository(state: ViewState): Boolean = when (state) {
        is CardViewItemState.DisplayCard -> {
            // A single card replaces its matching config in the repository; returning true
            // triggers a rebuild of the item list.
            presenterRepository.replaceCardConfig(state.cardConfig)
            true
        }
        is CardViewItemState.DismissCard -> {
            // Dismissing an owner with no cards leaves the repository as it was, but still returns
            // true and so still causes a rebuild.
            presenterRepository.removeAllCardConfigsByOwnerIdIfExists(state.id)
            true
        }
        is CardViewItemState.DisplayCards -> {
            presenterRepository.replaceCardConfigsByOwner(state.cardConfigs)
            true
        }
        is CardViewItemState.DismissCards -> {
            presenterRepository.removeAllCardConfigsByAuxiliaryId(state.cardConfigs)
            true
        }
        is SimpleModuleViewState -> {
            // Module-level states skip the repository and go straight to the view; returning false
            // keeps the collector from rebuilding the item list.
            pushState(state)
            false
        }
        else -> error("Unable to handle state emitted by presenter")
    }

    // ----------- Inner classes and exts -----------

    private fun trackPresenterEmission(presenter: BaseCareDroidPresenter, criteria: String) {
        // check throws IllegalStateException for non-emitters, and the smart cast it gives allows
        // cardOwnerId to be read below.
        check(presenter is CardConfigEmitter) {
            "Presenter must implement CardConfigEmitter to track cards that are emitted"
        }
        // When two presenters share a cardOwnerId, the first one registered keeps its criteria and
        // the later one is never added or bound.
        if (!presenterRepository.ownerIdToPresenterMap.containsKey(presenter.cardOwnerId)) {
            presenterRepository.addCardEmitter(presenter.cardOwnerId, criteria, presenter)
        }
    }

    /**
     * Emitters first get the card's current index in the repository through onCardConfigAction,
     * then the event itself; any other presenter gets only onViewEvent.
     */
    private fun BasePresenter.onViewEventUpcast(event: CardViewItemEvent) {
        when (this) {
            is CardConfigEmitter -> {
                onCardConfigAction(presenterRepository.indexOfCard(event.cardConfig), event)
                onViewEvent(event)
            }
            else -> onViewEvent(event)
        }
    }

    // Hands the parent's module URI down to a child presenter when both carry one.
    private fun inheritUri(parentPresenter: BasePresenter): (BasePresenter) -> Unit = { childPresenter ->
        if (parentPresenter is AmaliaModuleUri && childPresenter is AmaliaModuleUri) {
            // Runs only when both presenters carry a URI; otherwise the child keeps its own.
            childPresenter.uri = parentPresenter.uri
        }
    }

    /**
     * Runs until the channel is closed or the receive scope is cancelled; each accepted state
     * rebuilds the whole item list, not a diff.
     */
    private suspend fun observeChildPresenterViewStates() {
        viewStateChannel.consumeAsFlow().collect {
            if (updateRepository(it)) {
                // Inside the collect lambda, this is the dashboard presenter, since the lambda has
                // no receiver.
                val items: List<RecyclerItem> = buildUpdatedRecyclerItems(this)
                latestRecyclerItemChannel.send(items)
            }
        }
    }

    /**
     * debounce(300) waits for 300 ms of quiet: if three cards emit 100 ms apart, only the last
     * list is pushed, 300 ms after the third. distinctUntilChanged then drops a list equal to the
     * one pushed before it.
     */
    private suspend fun observeTransformedRecyclerItems() {
        latestRecyclerItemChannel.asFlow()
            .debounce(300L)
            .distinctUntilChanged()
            .collect { pushState(RecyclerViewState.ListLoaded(it)) }
    }
}
