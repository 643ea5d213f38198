/*
 * Decides whether a person's dashboard shows a card celebrating a new best medication adherence
 * streak, and pushes either a display or a dismiss state for that card. Loads are triggered by
 * finished adherence or streak syncs for the current person, by person initialization and by a
 * person id change, and each one runs loadData. loadData queries the streak off the main thread,
 * checks cardVisible and then builds the card config. The card is visible only when the streak
 * state is NEW_RECORD and the day stored for this person is not today's epoch day. The secondary
 * button stores today's date and dismisses the card, while the primary button opens the
 * medications module.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import androidx.transition.cardConfig
import androidx.transition.getCurrentState
import androidx.transition.isSelfCareBeloved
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
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.toEpochDay
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import com.walmart.caredroid.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.joda.time.DateTime

import unnamed.NewBestAdherenceStreakButtonsBuilder

/**
 * A [BasePersonCareDroidPresenter] that pushes a place card indicating that a person reached a
 * new adherence streak best.
 */
class NewBestAdherenceStreakPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {
    /**
     * Read on each use, so a presenter alive past midnight compares and stores the new day's
     * epoch day.
     */
    private val today: DateTime
        get() = DateTime.now()

    /**
     * The view item hashes this id into its recycler view type, so changing it also changes that
     * view type.
     */
    override val cardOwnerId: String = "STREAKS_ADHERENCE_NEW_BEST"
    /**
     * These four labels are the analytics categories reported for this card.
     */
    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
            "Medication",
            "Insight",
            "Streak new record",
            "Dashboard")

    /**
     * Each call launches a new coroutine in a fresh scope that is neither tied to a lifecycle nor
     * cancelled by later calls, so several triggers can run loads at once.
     */
    private fun loadData() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val streak = currentPerson.queryAdherenceStreak()
            // With no streak there is no record to show, so any card already on screen is
            // dismissed.
            if (streak == null) {
                this@NewBestAdherenceStreakPresenter.pushDismissCardState()
                return@launch
            }

            // The display path returns early, so the dismiss at the end runs only when a streak
            // exists but the card should not be shown.
            if (cardVisible(currentPerson, today, streak)) {
                // The current streak count is turned into text so it can fill the body string's
                // format argument.
                val currentStreak = streak.current.toString()
                this@NewBestAdherenceStreakPresenter.pushDisplayCardState(cardConfig{
                    ownerId = cardOwnerId
                    data = NewBestAdherenceStreakViewState.StreakAvailable(streak)
                    type = CardTypeImpl.Primary
                    subheading = getString(R.string.card_new_best_adherence_streak_subheading)
                    headline = getString(R.string.card_new_best_adherence_streak_headline)
                    icon {
                        id = R.drawable.icon_trophy
                        tintId = R.color.color_primary
                    }
                    // Self-care wording uses only the count, while caregiver wording also names
                    // the person. If contact is null, null is passed as the name argument.
                    body = if (currentPerson.isSelfCareBeloved()) {
                        applicationContext.getString(
                                R.string.card_new_best_adherence_streak_body,
                                currentStreak)
                    } else {
                        applicationContext.getString(
                                R.string.card_new_best_adherence_streak_body_someone_else,
                                currentStreak,
                                currentPerson.contact?.bestFitName)
                    }
                    // Two buttons are added, and onViewEvent handles their primary and secondary
                    // clicks.
                    button(NewBestAdherenceStreakButtonsBuilder(0, this@NewBestAdherenceStreakPresenter))
                    button(NewBestAdherenceStreakButtonsBuilder(1, this@NewBestAdherenceStreakPresenter))
                })
                return@launch
            }

            // Reached when the streak exists but the state is not a new record or the card was
            // already dismissed today.
            this@NewBestAdherenceStreakPresenter.pushDismissCardState()
        }
    }

    // Shown only on a new record that has not been dismissed today.
    private fun cardVisible(person: Person, today: DateTime, streak: Streak): Boolean {
        // Example: if the stored value is 19000 and today's epoch day is 19000, the result is
        // false. The default of 0 applies when nothing is stored, so any current date shows the
        // card.
        if (getCurrentState(person, today, streak) != State.NEW_RECORD) return false
        val key = "cards_new_best_adherence_streak_date_" + person.id
        val lastSeenStreakDate = CardsPreferences.cardsPreferences.getInt(key, 0)
        val todayEpochDay = today.toLocalDate().toEpochDay()
        return lastSeenStreakDate != todayEpochDay
    }

    //region Observers

    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Unfinished syncs and syncs for other people are ignored.
        if (!event.isDone() || event.mLocalId != currentPerson.localId) return
        loadData()
    }

    @Subscribe
    fun onStreaksSynced(event: StreaksSyncEvent.FinishStreaksSyncEvent) {
        // Only a finished streak sync for the current person reloads the card.
        if (event.personLocalId != currentPerson.localId) return
        loadData()
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // Other field changes do not reload the card, because the streak depends only on which
        // person is shown.
        if (person.fieldChanges?.personIdChanged == true) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    //endregion

    //region View Events

    override fun onViewEvent(event: ViewEvent) {
        // Any other event is ignored.
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                val moduleCallback = event.moduleData.moduleCallback
                val uri = ModuleUri.performActionView()
                // Tags the deep link with its source before the person and module are added.
                uri.mBuilder.appendQueryParameter("source", "Dashboard")
                uri.withParcelableArgument(MedicationRootFragment.KEY_PARAMETERS, MedicationRootParameters(1))
                moduleCallback.onModuleActionAsked(uri.forPerson(event.moduleData.uri).on("medications").build())
            }

            is CardViewItemEvent.SecondaryButtonClicked -> {
                // Storing today's date makes cardVisible return false for the rest of the day.
                // Without it, the next sync would show the card again.
                CardsPreferences.setNewBestAdherenceStreak(currentPerson.id, today.toLocalDate())
                this.pushDismissCardState()
            }
        }
    }

    //endregion

}
