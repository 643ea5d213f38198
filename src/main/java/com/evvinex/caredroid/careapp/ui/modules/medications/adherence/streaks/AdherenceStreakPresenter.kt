/*
 * Decides whether the current person's adherence streak card is shown, and builds its config. Data
 * is reloaded on a background coroutine in several cases: when the person is initialized, when
 * Streak or AdherenceDataPoint content changes, and when a sync for this person finishes. A
 * refresh click sets syncRequested and starts the adherence sync task. The finish events clear
 * that flag, so the refresh state goes from LOADING back to SHOW or HIDE. Expansion toggles are
 * saved in CardsPreferences and read again each time the config is built.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import androidx.transition.cardConfig
import androidx.transition.hasMedicationWithReminder
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import androidx.transition.queryAdherenceStreak
import app.helpers.AppHelper
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent
import com.evvinex.caredroid.careapp.events.sync.StreaksSyncEvent
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.ExpansionTargets
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceSyncCheckTask
import com.evvinex.caredroid.careapp.ui.view.StreakStatsView
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdherenceStreakPresenter :
        BasePersonCareDroidPresenter(true),
        CardConfigEmitter {

    override val cardOwnerId: String = "STREAKS_ADHERENCE"
    override val analyticsProvider: CardConfigAnalyticsProvider? get() = null

    /**
     * True from a refresh click until the matching sync-finished event; loadData reads it to
     * choose LOADING rather than SHOW while unsynced points remain.
     */
    private var syncRequested = false

    private val ADHERENCE_SYNC_TASK_ID = Authorities.createLoaderId(TAG_INSTANCE, "syncAdherence")
    /**
     * Created on the first refresh click and reused for every later one.
     */
    private val syncAdherenceTask by lazy { AdherenceSyncCheckTask(applicationContext, uri) }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    /**
     * Both observed model classes trigger the same reload; any other class is ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == Streak::class.java) {
            loadData()
        } else if (dataClass == AdherenceDataPoint::class.java) {
            loadData()
        }
    }

    /**
     * These are the classes that onContentChanged compares against.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> = listOf(
            Streak::class.java,
            AdherenceDataPoint::class.java)

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is AdherenceStreakViewEvent.RefreshStreaksClicked -> {
                // Set before the task starts, so any reload that runs during the sync shows
                // LOADING instead of SHOW.
                syncRequested = true
                Content.get().edit().perform(ADHERENCE_SYNC_TASK_ID.toLong(), syncAdherenceTask, null)
            }
            is CardViewItemEvent.ExpansionToggled -> {
                CardsPreferences.adherenceStreakExpansion = event.shown
            }
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onStreaksSynced(event: StreaksSyncEvent.FinishStreaksSyncEvent) {
        val currentPerson = this@AdherenceStreakPresenter.currentPerson
        // Events for other persons are ignored, so another person's sync cannot clear this card's
        // flag.
        if (event.personLocalId == currentPerson.localId) {
            syncRequested = false
            loadData()
        }
    }

    @Suppress("unused")
    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        val currentPerson = this@AdherenceStreakPresenter.currentPerson
        // Only a finished sync for this person clears the flag; events that are not done are
        // skipped.
        if (event.isDone() && event.mLocalId == currentPerson.localId) {
            syncRequested = false
            loadData()
        }
    }

    private fun loadData() {
        // Each call starts its own coroutine in a fresh scope on the IO pool, off the main thread.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val currentPerson = this@AdherenceStreakPresenter.currentPerson
            val hasReminder = currentPerson.hasMedicationWithReminder()
            val streak = currentPerson.queryAdherenceStreak()
            // The card needs both a medication with a reminder and a stored streak; otherwise it
            // is dismissed.
            if (hasReminder && streak != null) {
                // For example, current 0 and best 0 sum to 0, so the card is hidden; current 0 and
                // best 3 sum to 3, so it is shown.
                val shouldHideCard = streak.current + streak.best < 1
                // Looks for any unsynced (is_dirty) data point for this person; only whether one
                // exists matters, so the first match is enough.
                val dirtyData = AppHelper.queryBuilderNamed(AdherenceDataPoint::class.java, "this").run {
                    where().eq("person_local_id", currentPerson.localId).and().eq("is_dirty", true)
                    queryForFirst()
                }
                if (!shouldHideCard) {
                    // Dirty data with a sync in progress gives LOADING. Dirty data with no sync
                    // requested gives SHOW, the refresh button. No dirty data gives HIDE.
                    val cardConfig = when {
                        dirtyData != null && syncRequested -> StreakStatsView.RefreshState.LOADING
                        dirtyData != null && !syncRequested -> StreakStatsView.RefreshState.SHOW
                        else -> StreakStatsView.RefreshState.HIDE
                    }.let { refreshState ->
                        cardConfig {
                            ownerId = cardOwnerId
                            type = CardTypeImpl.GreyNoRoundCorner
                            subheading = applicationContext.getString(R.string.module_adherence_streak_title)
                            expansion {
                                // Restores whatever the user last toggled, as stored by the
                                // ExpansionToggled branch.
                                type = if (CardsPreferences.adherenceStreakExpansion) ExpansionTypeImpl.Show else ExpansionTypeImpl.Hide
                                targets = ExpansionTargets.CustomContent
                            }
                            data = AdherenceStreakCardData(streak, refreshState)
                        }
                    }
                    pushDisplayCardState(cardConfig)
                } else {
                    pushDismissCardState()
                }
            } else {
                pushDismissCardState()
            }
        }
    }
}
