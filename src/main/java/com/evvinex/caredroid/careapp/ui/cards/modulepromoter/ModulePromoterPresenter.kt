package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import androidx.transition.pushDismissCardState
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.session.DynamicSession
import com.evvinex.caredroid.careapp.content.session.ModulePromoterDynamicSession
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.common.PrettyTimestampDiffer
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * This presenter emits at most one single card, which is chosen as a promoter for a specific
 * CareDroid module.
 *
 * Subclasses decide through their [isEligible] implementations whether a module may still be promoted.
 */
abstract class ModulePromoterPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

    /**
     * Load requests are conflated and debounced, so that successive calls to [enqueueLoadPromotionTask]
     * trigger a single regeneration of the promoters.
     */
    private val bufferedLoadRequest = ConflatedBroadcastChannel<Person>()

    /**
     * Replaced each time the promotions are regenerated for the current person.
     */
    @Volatile
    private var prioritizedPromotionMap = LinkedHashMap<String, ModulePromoter>()

    @Volatile
    private lateinit var sharedPrefs: ModulePromoterPrefs

    override val cardOwnerId: String = "FIRST_USE_PROMOTION"


    protected abstract val modulePrefsName: String
    protected abstract suspend fun isEligible(promoter: ModulePromoter): Boolean
    protected abstract suspend fun generatePromotionMapForPerson(
        person: Person,
        prefs: ModulePromoterPrefs
    ): LinkedHashMap<String, ModulePromoter>

    init {
        this.scopeFor(Dispatchers.Default).launch {
            // Requests arriving within 200 ms of each other collapse into one load, and the
            // channel keeps only the newest person. The load itself reads currentPerson rather
            // than the sent value.
            bufferedLoadRequest.asFlow().debounce(200L).collect {
                debugLog("loadPromotions() after debounce")
                // The prefs are rebuilt before the map is generated because the generator receives
                // them and the keys are scoped per person.
                sharedPrefs = ModulePromoterPrefs(currentPerson, modulePrefsName)
                // Regeneration replaces the whole map, and promoter lookups by id read the new map
                // from then on.
                prioritizedPromotionMap = generatePromotionMapForPerson(currentPerson, sharedPrefs)
                loadPermittedCards()
            }
        }
    }

    override fun onPersonInitialized(person: Person) {
        enqueueLoadPromotionTask(person)
    }

    override fun onPersonChanged(person: Person, personChanges: PersonFieldChanges) {
        // Other field changes do not alter which promotions apply, so only an id change triggers a
        // reload.
        if (personChanges.personIdChanged) {
            enqueueLoadPromotionTask(person)
        }
    }

    override fun onContentChanged(contentClazz: Class<out BaseCachedModel>) {
        enqueueLoadPromotionTask(currentPerson)
    }

    override fun onCardConfigDidAppear(cardConfigPosition: Int, cardConfig: CardConfig) {
        promoter(cardConfig.auxiliaryId).analyticsProvider.trackCardConfigViewed(
            cardConfigPosition,
            cardConfig,
            null
        )
    }

    override fun onCardConfigAction(cardConfigPosition: Int, itemEvent: CardViewItemEvent) {
        promoter(itemEvent.cardConfig.auxiliaryId).analyticsProvider.trackCardConfigButtonClicked(
            cardConfigPosition,
            itemEvent,
            null
        )
    }

    override fun onViewEvent(viewEvent: ViewEvent) {
        when (viewEvent) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                viewEvent.cardConfig.auxiliaryId.also { id ->
                    viewEvent.moduleData.moduleCallback.onModuleActionAsked(promoter(id).moduleUri)
                }
            }
            is CardViewItemEvent.SecondaryButtonClicked -> {
                viewEvent.cardConfig.auxiliaryId.also { id ->
                    debugLog("Dismissed: $id")

                    sharedPrefs.apply {
                        // UPDATE SHARED PREFERENCES
                        prefs.edit().putInt(dismissedCountKey(id), prefs.getInt(dismissedCountKey(id), 0) + 1).commit()
                        val utcTimestamp = DateTime(System.currentTimeMillis()).millis
                        prefs.edit().putLong(
                            appendPerson("dismissed_at_millis_latest_$id"),
                            utcTimestamp
                        ).commit()
                        // The renewal index is incremented alongside the dismissal count on every
                        // dismissal, so both grow by one for each dismissed card.
                        prefs.edit().putInt(renewalIndexKey(id), prefs.getInt(renewalIndexKey(id), 0) + 1).commit()
                    }

                    // getValue throws if the dismissed id is no longer in the map, which can
                    // happen when a reload has replaced the map since the card was shown.
                    pushDismissCardState(prioritizedPromotionMap.getValue(id).card)
                }
            }
        }
    }

    /**
     * Queues a load request for [person]; requests are debounced before the promotions are regenerated.
     */
    protected fun enqueueLoadPromotionTask(person: Person) {
        // send may suspend, so it runs in a coroutine to keep callers from blocking.
        this.scopeFor(Dispatchers.Default).launch {
            debugLog("enqueueLoadPromotionTask()")
            bufferedLoadRequest.send(person)
        }
    }

    /**
     * Picks the promoter to show from the current promotion map, based on the cached dynamic session
     * and the promoters' eligibility, and publishes its card or dismisses the card.
     */
    protected suspend fun loadPermittedCards() {
        // The map is read once into a local, so a concurrent regeneration cannot swap it partway
        // through the selection.
        val promotionMap = prioritizedPromotionMap
        val modulePromoterOrNull = withContext(Dispatchers.Default) {
            // An empty map gives null, which dismisses the card, and no session is read or
            // created.
            if (promotionMap.isEmpty()) return@withContext null

            // The active session is cached as JSON in the person's preferences.
            val cachedDynamicSession: ModulePromoterDynamicSession? =
                sharedPrefs.prefs.getString(sharedPrefs.appendPerson("dynamic_session"), null)
                    ?.let {
                        GsonFactory.getCacheFactory()
                            .fromJson(it, ModulePromoterDynamicSession::class.java)
                    }

            when {
                // With no cached session, the first eligible promoter in map order is elected.
                cachedDynamicSession == null -> establishInitialPromoter(promotionMap)
                // A valid session keeps the cached promoter only while it stays eligible. If it is
                // not eligible, no card is shown until the session expires.
                cachedDynamicSession.isValidWithinTimePeriod() -> {
                    val remaining =
                        PrettyTimestampDiffer.shortTimeStampFromNow(DateTime(cachedDynamicSession.endMillis))
                    debugLog("Existing session active for another $remaining - cached promoter: ${cachedDynamicSession.key}")

                    validModulePromoterOrNull(cachedDynamicSession, promotionMap)
                }
                else -> {
                    debugLog("Saved session expired. We need a new session for time period.")

                    // A new session is created only when some promoter is eligible. Otherwise the
                    // expired session stays cached and the card is dismissed.
                    nextEligiblePromoterOrNull(cachedDynamicSession, promotionMap)?.also { promoter ->
                        // Once a module has been elected for promotion, we freeze it in
                        // a session. Once the time period for that session expires, we
                        // elect the next eligible promotion.
                        createOrUpdateDynamicSession(promoter.card.auxiliaryId)
                    }
                }
            }
        }

        // Publish to view; this runs on the Default dispatcher.
        pushDisplayOrDismissCardState(modulePromoterOrNull?.card)
    }

    /**
     * Without a cached session, elects the first eligible promoter and starts a session for it.
     */
    private suspend fun establishInitialPromoter(promotionMap: LinkedHashMap<String, ModulePromoter>): ModulePromoter? {
        debugLog("establishInitialPromoter()")

        // Iterating the keys keeps the map's insertion order, which sets the priority among
        // promoters.
        val eligiblePromoters = promotionMap.keys.map { promotionMap.getValue(it) }
            .filter { isEligible(it) }
        if (eligiblePromoters.isEmpty()) {
            debugLog("No eligible promoters")
            return null
        }

        val modulePromoter = eligiblePromoters.first()
        val session = createOrUpdateDynamicSession(modulePromoter.card.auxiliaryId)
        debugLog("Created new dynamic session:\n$session")

        return modulePromoter
    }

    /**
     * Helpers and Shorthands
     *
     * ## START
     */
    private fun debugLog(msg: String) {
        // No-op: debug output is disabled.
    }

    /**
     * getValue throws when the id is absent from the current map.
     */
    protected fun promoter(auxiliaryId: String): ModulePromoter = prioritizedPromotionMap.getValue(auxiliaryId)

    /**
     * Returns the promoter cached in [dynamicSession] if it is still eligible, otherwise null.
     */
    private suspend fun validModulePromoterOrNull(
        dynamicSession: DynamicSession,
        promotionMap: LinkedHashMap<String, ModulePromoter>
    ): ModulePromoter? {
        // A session key that is missing from the current map also yields null.
        return promotionMap[dynamicSession.key]
            ?.also {
                if (isEligible(it)) debugLog(
                    "Valid promoter() - ${it.card.auxiliaryId}" +
                        " | | Dismissals: ${sharedPrefs.dismissedCount(it.card.auxiliaryId)}"
                )
                else {
                    // The run block returns null from the whole function, so an ineligible cached
                    // promoter is dropped instead of being returned by also.
                    debugLog(
                        "Not valid promoter() - ${it.card.auxiliaryId}" +
                            " | Dismissals: ${sharedPrefs.dismissedCount(it.card.auxiliaryId)}"
                    ).run { return null }
                }
            }
    }

    /**
     * Pages through the eligible promoters, starting after the promoter of the previous session.
     *
     * => Subsequent promoters are checked BEFORE our current selection.
     * => Previous promoters, ending with the current selection, are checked AFTER them.
     */
    private suspend fun nextEligiblePromoterOrNull(
        dynamicSession: DynamicSession,
        promotionMap: LinkedHashMap<String, ModulePromoter>
    ): ModulePromoter? {
        debugLog("nextEligiblePromoterOrNull(), previous promoter was ${dynamicSession.key}, trying to find another eligible promoter.")

        val initialKeys = mutableListOf<String>()
        val subsequentKeys = mutableListOf<String>()
        var foundDynamicSessionKey = false
        for (key in promotionMap.keys) {
            when (foundDynamicSessionKey) {
                true -> subsequentKeys.add(key)
                else -> {
                    initialKeys.add(key)
                    if (key == dynamicSession.key) foundDynamicSessionKey = true
                }
            }
        }

        // Keys after the previous session's key come first, then the earlier keys ending with that
        // key, so the old promoter is tried last. With keys A, B, C and previous key B, the order
        // checked is C, A, B. If the previous key is no longer in the map, every key lands in the
        // initial list and the scan runs in map order.
        val nextKey = (subsequentKeys + initialKeys)
            .firstOrNull { isEligible(promotionMap.getValue(it)) }
        val nextPromoter = nextKey?.let { promotionMap[it] }
        debugLog("Next eligible promoter: ${nextPromoter?.card?.auxiliaryId}")
        return nextPromoter
    }

    /**
     * Starts a one-day session at today's start of day and persists it.
     *
     * @param promoterId ID of card we would like to promote if chosen
     * @return Returns a [DynamicSession] associated with the promoter.
     */
    private suspend fun createOrUpdateDynamicSession(promoterId: String): DynamicSession {

        val sprint = Duration.standardDays(1)
        // The session starts at local midnight, not at the current time. Its one-day length means
        // a session made late in the day expires at the next midnight.
        val now = DateTime(System.currentTimeMillis()).withTimeAtStartOfDay()
        // The start and the duration are both stored in milliseconds, so the session spans
        // 86,400,000 ms from the start of the day.
        val sprintSession = ModulePromoterDynamicSession(now.millis, sprint.millis, promoterId)

        // The session is written with commit, so it is on disk before it is returned and before
        // the card is published.
        sharedPrefs.prefs.edit()
            .putString(sharedPrefs.appendPerson("dynamic_session"), sprintSession.serializeToString())
            .commit()

        return sprintSession
    }

    /**
     * Analytics go through each promoter's own provider, so the presenter-level provider is always
     * null.
     */
    final override val analyticsProvider: CardConfigAnalyticsProvider?
        get() = null
    /**
     * ##
     * END
     */
}
