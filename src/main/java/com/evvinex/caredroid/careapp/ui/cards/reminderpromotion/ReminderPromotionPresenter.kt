/*
 * Decides whether the dashboard shows a card suggesting reminders for one of a person's
 * medications, and pushes view states that show, update, finish or drop that card. Person setup,
 * id or name changes and Medication cache changes all run refreshReminderCard on an IO coroutine,
 * which queries the person's medications, picks one eligible medication, stores its card and asks
 * a child GlobalReminderPresenter to load reminder data. Loaded reminder data is folded into the
 * stored card and pushed. currentCard and currentMedication are shared by the refresh coroutine,
 * the child's callback and the click handlers, and the first two write them under a lock on this
 * presenter.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import androidx.lifecycle.LifecycleOwner
import androidx.transition.cardConfig
import androidx.transition.isPresent
import androidx.transition.tagId
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.ExpansionTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.expansion.ExpansionTargets
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderState
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.networksupport.NetworkController
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ReminderPromotionPresenter :
    BasePersonCareDroidPresenter(), CardConfigEmitter {

    val TAG: String = this.tagId

    /**
     * Owner id carried by every pushed view state, so the view can tell which card a state is
     * about.
     */
    override val cardOwnerId = "REMINDER_PROMOTION_CARD"

    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Medication",
        "Information request",
        "Information requested",
        "Dashboard"
    )

    /**
     * Registers Medication so that changes to cached medications reach onContentChanged.
     */
    override fun observableModels() = listOf(Medication::class.java)

    override fun onPersonInitialized(person: Person) {
        refreshReminderCard(person)
    }

    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        // Only id or name changes refresh, since the card body is personalized for the current
        // person.
        if (changes.personIdChanged || changes.nameChanged) {
            refreshReminderCard(person)
        }
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == Medication::class.java) {
            refreshReminderCard(currentPerson)
        }
    }

    /**
     * Created on first use; the check throws unless a view lifecycle owner is already bound, and
     * the child is added to childPresenters before it is initialized.
     */
    private val globalReminderPresenter: GlobalReminderPresenter by lazy {
        check(viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }
        GlobalReminderPresenter("Dashboard").also {
            childPresenters += it
            it.initializePresenter(applicationContext, savedStateHandle)
        }
    }

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)

        // Only DataLoaded states are used; with no stored card, the copy is null, nothing is
        // pushed and currentCard stays null.
        globalReminderPresenter.bind(owner) { state ->
            if (state is GlobalReminderState.DataLoaded) synchronized(this@ReminderPromotionPresenter) {
                val newConfig = currentCard?.copy(data = state)
                newConfig?.also { pushState(ReminderPromotionViewState.ReminderTaskStarted(it)) }

                currentCard = newConfig
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                // When offline, a toast is shown and the click does nothing else.
                if (ensureConnected())
                    CoroutineScope(IO_POOL_DISPATCHER).launch {
                        // The medication id is recorded before reminders are resolved, and the
                        // Finished state carries the resolve result.
                        currentMedication?.also { ReminderPromotionSharedPref.addMedId(it.id) }
                        globalReminderPresenter.resolveRemindersModifications(true, true)
                            .also { pushState(ReminderPromotionViewState.ReminderTaskFinished(cardOwnerId, it)) }
                    }
            }
            is CardViewItemEvent.SecondaryButtonClicked -> {
                // The dismissal is recorded for the current medication, if any, and the card is
                // reported dismissed either way.
                currentMedication?.also { ReminderPromotionSharedPref.dismissMedId(it.id) }
                pushState(ReminderPromotionViewState.ReminderTaskDismissed(cardOwnerId))
            }
            is ReminderPromotionViewEvent.CustomReminderClicked -> {
                val moduleData = event.moduleData
                // Throws if no medication has been chosen by a refresh yet.
                val med = currentMedication!!

                if (ensureConnected()) {
                    CoroutineScope(IO_POOL_DISPATCHER).launch {
                        globalReminderPresenter.resolveRemindersModifications(true, true)
                    }

                    // Navigation to the medication viewer starts at once, without waiting for the
                    // launched resolve to finish.
                    moduleData.moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionViewer()
                            .forPerson(med.personLocalId)
                            .on("medications")
                            .withId(med.localId)
                            .build()
                    )
                }
            }
            else -> Unit
        }
    }

    private var currentMedication: Medication? = null

    private var currentCard: CardConfig? = null

    /**
     * Name order decides which match is found first when looking the previous medication up again.
     */
    private val queryMedicationsOrder = compareBy<Medication> { it.name }

    /**
     * Picks the eligible medication with the lowest localId; for example, "B" with localId 1 wins
     * over "A" with localId 2.
     */
    private val refreshMedicationOrder = compareBy<Medication> { it.localId }

    /**
     * Shows a "no internet" toast when the device is offline.
     */
    fun ensureConnected(): Boolean {
        // Reads the online flag once, so the toast and the returned value agree.
        val online = NetworkController.getInstance().isOnline
        if (!online) {
            UiUtils.toastNoInternet(applicationContext)
        }
        return online
    }

    /**
     * Refresh the card of interest for this view delegate, making sure that the medication it was
     * about is still eligible for a reminder promotion.
     * The card becomes obsolete when:
     * 1. A medication with labeled reminders is still being saved
     * 2. The system is offline
     * 3. No medication is eligible
     * In any of those cases, set state to [ReminderPromotionViewState.ReminderTaskObsolete]
     */
    fun refreshReminderCard(person: Person) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // One refresh at a time, and not during a DataLoaded update, so currentCard and
            // currentMedication are written together.
            synchronized(this@ReminderPromotionPresenter) {
                // Selects the person's medications that are not deleted and have a non-null id,
                // sorted by name.
                val builder = AppHelper.queryBuilderNamed(Medication::class.java, "this")
                AppHelper.andEqualsLong(person.localId, builder.where(), "person_local_id")
                    .eq("is_deleted", false)
                    .and().isNotNull("id")
                val meds = builder.query()
                    .sortedWith(queryMedicationsOrder)

                // While any unsaved medication has a labeled reminder, the card is dropped and no
                // other check runs.
                if (meds.any { it.isDirty && it.reminders.any { it.label.isPresent() } }) {
                    popCurrent()
                    return@launch
                }

                val offline = NetworkController.getInstance().isOffline
                val promotable = meds.any { eligibleForReminderPromotion(it) }

                if (offline || !promotable) {
                    popCurrent()
                } else {
                    val prevMed = currentMedication
                    // A previously shown medication is kept if it is still in the list, even if it
                    // is no longer eligible; the check on the next line then makes the card
                    // obsolete.
                    val newMed = meds.firstOrNull { prevMed != null && it.localId == prevMed.localId }
                        ?: meds.sortedWith(refreshMedicationOrder).firstOrNull { eligibleForReminderPromotion(it) }

                    if (newMed != null && eligibleForReminderPromotion(newMed)) {
                        if (newMed.reminders.isEmpty()) {
                            // The card is stored before the child loads data, so its DataLoaded
                            // callback has a card to copy.
                            currentCard = reminderCard(newMed)

                            globalReminderPresenter.refreshData(newMed)
                        } else {
                            pushState(ReminderPromotionViewState.ReminderTaskFinished(cardOwnerId, false))
                        }

                        // Set only when the chosen medication passed the eligibility check.
                        currentMedication = newMed
                    } else {
                        pushState(ReminderPromotionViewState.ReminderTaskObsolete(cardOwnerId))
                    }
                }
            }
        }
    }

    /**
     * Builds a standard card with the medication as data and its name as headline, primary and
     * secondary buttons, and a hide expansion over the custom content and below.
     */
    private fun reminderCard(medication: Medication) = cardConfig {
        ownerId = cardOwnerId
        data = medication
        type = CardTypeImpl.Standard
        subheading = getString(R.string.card_reminder_promotion_subheading)
        headline = medication.name
        body = currentPerson.personalizeString(
            R.string.card_reminder_promotion_body,
            R.string.card_reminder_promotion_body_someone_else
        )
        button {
            type = CardButtonTypeImpl.Primary
            text = getString(R.string.card_reminder_promotion_cta1)
        }
        button {
            type = CardButtonTypeImpl.Secondary
            text = getString(R.string.card_reminder_promotion_cta2)
        }
        expansion {
            type = ExpansionTypeImpl.Hide
            targets = ExpansionTargets.CustomContentAndBelow
        }
    }

    /**
     * Clears the chosen medication but leaves currentCard as it is.
     */
    private fun popCurrent() {
        currentMedication = null
        pushState(ReminderPromotionViewState.ReminderTaskObsolete(cardOwnerId))
    }

    /**
     * Eligible only if not locked by the pharmacy, saved, without reminders, active, showing
     * reminders, not marked allergic, and its id is in neither the reminders_added nor the
     * promotion_dismissed string set.
     */
    private fun eligibleForReminderPromotion(med: Medication) =
        !med.isLockedByPharmacy
            && !med.isDirty
            && med.reminders.isEmpty()
            && med.id !in ReminderPromotionSharedPref.prefs.getCombinedStringSet("reminders_added", "promotion_dismissed")
            && med.isActive
            && med.mShowMedReminders
            && !med.isAllergic
}
