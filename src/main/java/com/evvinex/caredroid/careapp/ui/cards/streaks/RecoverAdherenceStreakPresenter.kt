/*
 * Shows a dashboard card inviting the user to recover a broken medication adherence streak, and
 * dismisses it otherwise. Person initialization, a person id change and matching sync events all
 * call loadData, which queries the streak on the IO pool and pushes either the card or a
 * dismissal. The broken flag set there picks the day the primary button opens, while the secondary
 * button stores today's epoch day to keep the card hidden that day.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import androidx.transition.cardConfig
import androidx.transition.getCurrentState
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import androidx.transition.queryAdherenceStreak
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent
import com.evvinex.caredroid.careapp.events.sync.StreaksSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootFragment
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootParameters
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.State
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.toEpochDay
import com.evvinex.caredroid.utils.DateUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import com.walmart.caredroid.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import unnamed.RecoverAdherenceStreakCardButtons

class RecoverAdherenceStreakPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {
    /**
     * Set as the ownerId of the pushed card config, which links the card to this presenter.
     */
    override val cardOwnerId: String = "STREAKS_ADHERENCE_RECOVER"
    override val analyticsProvider = CardConfigAnalyticsProvider("Medication", "Past due", "Streak recover", "Dashboard")
    /**
     * Set only in loadData, on the path that shows the card; the primary button reads it to choose
     * the day to open.
     */
    private var broken: Boolean = false

    init {
        DateUtils.getTimeNowUTCStr()
    }

    /**
     * Read on each use, so the state check and the stored dismissal day use the moment of loading
     * or clicking, also when the presenter outlives a midnight.
     */
    val today: DateTime
        get() = DateTime.now()

    override fun onPersonInitialized(person: Person)
        = loadData()

    /**
     * Reloads only when the person's field changes mark the id as changed; any other change
     * returns Unit and leaves the card as it is.
     */
    override fun onPersonChanged(person: Person, changes: PersonFieldChanges)
        = if (person.fieldChanges?.personIdChanged == true) loadData() else Unit

    fun loadData() {
        // Each call launches its own coroutine on the IO pool, so several quick reloads can run at
        // the same time.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val streak = currentPerson.queryAdherenceStreak()

            // A missing streak or any state other than BROKEN falls through to the outer
            // dismissal.
            if (streak != null && getCurrentState(currentPerson, today, streak) == State.BROKEN) {
                // A card dismissed on epoch day 19000 stays hidden while today is 19000 and shows
                // again on 19001 if the streak is still broken.
                if (CardsPreferences.getEpochDayWhenRecoverAdherenceStreakIsDisplayedForPersonId(currentPerson.id) != today.toLocalDate().toEpochDay()) {
                    broken = getCurrentState(currentPerson, today, streak) == State.BROKEN
                    pushDisplayCardState(cardConfig {
                        ownerId = cardOwnerId
                        type = CardTypeImpl.Dandelion
                        subheading = getString(R.string.card_recover_adherence_streak_subheading)
                        headline = currentPerson.personalizeString(R.string.card_recover_adherence_streak_headline,
                                R.string.card_recover_adherence_streak_headline_someone_else)
                        icon {
                            id = R.drawable.icon_streaks
                            tintId = R.color.orange100
                        }
                        body = currentPerson.personalizeString(R.string.card_recover_adherence_streak_body,
                                R.string.card_recover_adherence_streak_body_someone_else)
                        // Two buttons, built with index 0 and 1, each holding this presenter.
                        button(RecoverAdherenceStreakCardButtons(0, this@RecoverAdherenceStreakPresenter))
                        button(RecoverAdherenceStreakCardButtons(1, this@RecoverAdherenceStreakPresenter))
                    })
                } else pushDismissCardState()
            } else pushDismissCardState()
        }
    }

    override fun onViewEvent(event: ViewEvent) = when (event) {
        is CardViewItemEvent.PrimaryButtonClicked -> {
            // When broken, the medications module opens on the previous day: clicked on day N, it
            // receives day N-1, otherwise the current moment.
            val relevantDateTime = if (broken) {
                DateTime.now().minusDays(1)
            } else {
                DateTime.now()
            }
            event.moduleData.moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionView()
                            .withParameter("source", "Dashboard")
                            .withParcelableArgument(MedicationRootFragment.KEY_PARAMETERS, MedicationRootParameters(1, relevantDateTime))
                            .forPerson(event.moduleData.uri)
                            .on("medications")
                            .build())
        }
        is CardViewItemEvent.SecondaryButtonClicked -> {
            // Stores the day of the click, which is the value compared in loadData.
            CardsPreferences.setEpochDayWhenRecoverAdherenceStreakIsDisplayedForPersonId(
                    personId = currentPerson.id,
                    date = today.toLocalDate())
            // Hides the card at once instead of waiting for the next loadData.
            pushDismissCardState()
        }
        else -> Unit
    }

    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Only finished adherence syncs for the current person's local id trigger a reload; events
        // for other persons are ignored.
        if (event.isDone && event.mLocalId == currentPerson.localId) {
            loadData()
        }
    }

    @Subscribe
    fun onStreaksSynced(event: StreaksSyncEvent.FinishStreaksSyncEvent) {
        // Filters by local id the same way, so only the current person's streak syncs reload the
        // card.
        if (event.personLocalId == currentPerson.localId) {
            loadData()
        }
    }
}
