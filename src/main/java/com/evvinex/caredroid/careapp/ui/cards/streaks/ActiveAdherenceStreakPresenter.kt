/*
 * Shows a dashboard card for the current person's medication adherence streak, or hides it. Person
 * initialization, a person id change and finished adherence or streak syncs for this person all
 * call loadData. loadData queries the streak on the IO pool and then pushes either a display state
 * or a dismiss state. The primary button opens the medications module. The secondary button stores
 * today's date for the person in CardsPreferences and dismisses the card; loadData checks that
 * record through wasDisplayed.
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
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import unnamed.ActiveAdherenceStreakCardButtons

class ActiveAdherenceStreakPresenter : BasePersonCareDroidPresenter(true), CardConfigEmitter {

    /**
     * Becomes the card's ownerId, and the view item takes its view type from this string's hash
     * code, so changing the string also changes the view type.
     */
    override val cardOwnerId = "STREAKS_ADHERENCE_ACTIVE"
    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Medication",
        "Insight",
        "Streak active",
        "Dashboard")

    /**
     * Read on each use, so the "today" used for the state check and the dismissal record follows
     * the clock, also when the presenter outlives a midnight.
     */
    private val today: DateTime
        get() = DateTime.now()

    /**
     * Each call returns at once and may run beside an earlier load, since every call launches its
     * own coroutine.
     */
    private fun loadData() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // When the query returns null, control reaches the elvis branch below and the card is
            // dismissed.
            currentPerson.queryAdherenceStreak()?.let { streak ->
                // Show the card only for an active streak that was not dismissed today
                if (getCurrentState(currentPerson, today, streak) == State.ACTIVE &&
                    !CardsPreferences.wasDisplayed(currentPerson.id, today.toLocalDate())) {
                    // The StreakAvailable data carries the streak to the view holder, which casts
                    // it back and hands it to the view delegate.
                    this@ActiveAdherenceStreakPresenter.pushDisplayCardState(cardConfig{
                        ownerId = cardOwnerId
                        data = ActiveAdherenceStreakViewState.StreakAvailable(streak)
                        type = CardTypeImpl.Dandelion
                        subheading = getString(R.string.card_active_adherence_streak_subheading)
                        // The count is formatted as text; a current streak of 5 puts "5" into the
                        // headline resource.
                        headline = applicationContext.getString(R.string.card_active_adherence_streak_headline,
                            streak.current.toString())
                        icon {
                            id = R.drawable.icon_streaks
                            tintId = R.color.orange100
                        }
                        // The self-care text takes only the count. The other text takes the
                        // contact's bestFitName first and the count second, and a person without a
                        // contact passes null for the name.
                        body = if (currentPerson.isSelfCareBeloved()) {
                            applicationContext.getString(
                                R.string.card_active_adherence_streak_body,
                                streak.current.toString())
                        } else {
                            applicationContext.getString(
                                R.string.card_active_adherence_streak_body_someone_else,
                                currentPerson.contact?.bestFitName,
                                streak.current.toString())
                        }
                        button(ActiveAdherenceStreakCardButtons(0, this@ActiveAdherenceStreakPresenter))
                        button(ActiveAdherenceStreakCardButtons(1, this@ActiveAdherenceStreakPresenter))
                    })
                } else {
                    this@ActiveAdherenceStreakPresenter.pushDismissCardState()
                }
            } ?: this@ActiveAdherenceStreakPresenter.pushDismissCardState()
        }
    }

    @Subscribe
    fun onAdherenceSynced(event: AdherenceSyncEvent) {
        // Only a finished sync for the person this presenter shows starts a reload; other people's
        // syncs and unfinished events are ignored.
        if (event.isDone && event.mLocalId == currentPerson.localId) {
            loadData()
        }
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // The check reads the person's own fieldChanges, not the changes parameter. A null
        // fieldChanges or any change other than the id leaves the card as it is.
        if (person.fieldChanges?.personIdChanged == true) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        // Initial load once the person is available.
        loadData()
    }

    @Subscribe
    fun onStreaksSynced(event: StreaksSyncEvent.FinishStreaksSyncEvent) {
        // Matches on the person's local id, as the adherence handler does.
        if (event.personLocalId == currentPerson.localId) {
            loadData()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                event.moduleData.apply {
                    // The action URI gets a source query parameter and a MedicationRootParameters
                    // argument, is scoped to the person's uri and the medications module, and is
                    // then handed to moduleCallback.
                    val actionUri = ModuleUri.performActionView()
                    actionUri.mBuilder.appendQueryParameter("source", "Dashboard")
                    actionUri.withParcelableArgument(
                        MedicationRootFragment.KEY_PARAMETERS,
                        MedicationRootParameters(1))
                    moduleCallback.onModuleActionAsked(actionUri
                        .forPerson(uri)
                        .on("medications")
                        .build())
                }
            }
            is CardViewItemEvent.SecondaryButtonClicked -> {
                // The record is written before the dismiss, so any later load on the same day
                // finds it and keeps the card hidden.
                CardsPreferences.displayedCard(currentPerson.id, today.toLocalDate())
                this.pushDismissCardState()
            }
        }
    }
}
