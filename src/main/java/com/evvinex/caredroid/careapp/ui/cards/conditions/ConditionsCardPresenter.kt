/*
 * Drives a dashboard card that collects a person's conditions until they are saved to the dossier
 * or the card is marked finished. Person and Dossier callbacks feed loadCard, which decides
 * whether to show the card. Embedded-content events edit the conditions map and rebuild the card,
 * and either button runs onCardDismissAsked to join and store the texts. The storing flag ties
 * that write to the next Dossier change, which shows a success overlay, and OverlayIsDone
 * dismisses the card and clears the flag.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import androidx.transition.cardConfig
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import androidx.transition.tagId
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R

import kotlinx.coroutines.launch
import unnamed.ConditionsCardButtonsBuilder

class ConditionsCardPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

    // region CardConfigEmitter

    override val cardOwnerId: String = "CONDITIONS"

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider("Profile", "First use", "Conditions", "Dashboard")

    /**
     * Reports the number of map entries, including entries whose text is empty.
     */
    override fun appendToWidgetAnalytics(widgetProperties: AnalyticsProperty.WidgetProperties, cardConfig: CardConfig) {
        widgetProperties.customProperty("Count", conditions.size)
    }

    // endregion

    private val conditions = mutableMapOf<String, String>()
    /**
     * Set from the dossier write until OverlayIsDone; while set, person changes are ignored and
     * Dossier changes show the overlay instead of reloading.
     */
    private var storing = false


    override fun onPersonInitialized(person: Person) {
        loadCard(person)
    }

    /**
     * Skipped while storing, because loadCard would see the newly stored conditions and dismiss
     * the card before the overlay shows.
     */
    override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
        if (!storing) {
            loadCard(person)
        }
    }

    /**
     * Only Dossier changes are handled; any other model class is ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            // Reload the card on a Dossier change,
            // unless the change is our own write: then display the overlay
            Dossier::class.java -> when {
                !storing -> loadCard(currentPerson)
                // buildCard(true) keeps the current conditions and buttons and adds the success
                // overlay.
                storing -> pushDisplayCardState(buildCard(true))
            }
        }
    }


    override fun observableModels(): List<Class<out BaseCachedModel>> = mutableListOf(Dossier::class.java)

    /**
     * Decides from the given person's dossier rather than currentPerson, inside a mainScope
     * coroutine.
     */
    private fun loadCard(person: Person) {
        mainScope.launch {
            val dossier = person.dossier
            // Existing conditions always dismiss the card; with none, the card shows only until
            // the per-person finished preference is set.
            if (dossier.conditions.isNullOrEmpty()) {
                if (CardsPreferences.cardsConditionsFinished(ModuleUri.getPersonId(uri)).not()) {
                    pushDisplayCardState(buildCard())
                } else {
                    pushDismissCardState()
                }
            } else {
                pushDismissCardState()
            }


        }
    }

    /**
     * showOverlay defaults to false, so rebuilds from content events show the plain editing card.
     */
    private fun buildCard(showOverlay: Boolean = false): CardConfig {
        return cardConfig {
            ownerId = cardOwnerId
            type = CardTypeImpl.Standard

            headline = getString(R.string.card_condition_headline)
            subheading = getString(R.string.card_condition_subheading)
            body = currentPerson.personalizeString(
                    R.string.card_condition_body_self_care,
                    R.string.card_condition_body_someone_else)

            // region Buttons
            if (conditions.isEmpty()) {
                // The builder argument switches from 0 to 1 once the map holds any entry, even one
                // with empty text.
                button(ConditionsCardButtonsBuilder(0, this@ConditionsCardPresenter))
            } else if (conditions.isNotEmpty()) {
                button(ConditionsCardButtonsBuilder(1, this@ConditionsCardPresenter))
            }
            // endregion

            // region Configure embedded view state
            embeddedContent {
                state = ConditionsCardViewState.ConditionsState(conditions)
            }
            // endregion

            // region Show overlay here
            if (showOverlay) {
                overlay {
                    revealColorId = R.color.green5
                    icon = R.drawable.icon_success
                    iconTint = R.color.green100

                    subheader = getString(R.string.card_condition_overlay_subheader)
                    headline = getString(R.string.card_condition_overlay_headline)
                }
            }
            // endregion
        }
    }

    /* ************************************************
     * ViewEvent extension stuff
     *      - Receive left/right button clicks
     *      - Receive overlay done click
     *      - Receive custom content events
     *
     ************************************************ */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            // Get left/right button click events
            is CardViewItemEvent.PrimaryButtonClicked -> {
                // Both buttons lead to the same save-or-dismiss path.
                onCardDismissAsked()
            }
            is CardViewItemEvent.SecondaryButtonClicked -> {
                onCardDismissAsked()
            }
            is CardViewItemEvent.OverlayIsDone -> {
                // Dismiss the card
                pushDismissCardState()
                // Clearing the flag after dismissal lets later person and Dossier changes reload
                // the card again.
                storing = false
            }
            // Check the embedded item events here
            is CardViewItemEvent.CustomContentEvent -> {
                event.customContentEvent.let { contentEvent ->
                    if (contentEvent is ConditionsCardViewEvent.ConditionChanged) {
                        // A repeated id replaces its text in place; mutableMapOf keeps
                        // first-insertion order, which becomes the stored line order.
                        conditions[contentEvent.id] = contentEvent.text
                        pushDisplayCardState(buildCard())
                    } else if (contentEvent is ConditionsCardViewEvent.RemoveCondition) {
                        // Removing an unknown id leaves the map unchanged but still rebuilds the
                        // card.
                        conditions.remove(contentEvent.id)
                        pushDisplayCardState(buildCard())
                    }

                }
            }
        }
    }


    /* ************************************************
     * Display card implementation
     *      - Collect the input conditions
     *      - Save them as a string in the dossier
     *
     ************************************************ */
    private fun onCardDismissAsked() {
        val personId = ModuleUri.getPersonId(uri)
        // Runs only once per person: the finished flag is set before saving, so later clicks do
        // nothing even when nothing was stored.
        if (!CardsPreferences.cardsConditionsFinished(personId)) {
            CardsPreferences.setCardsConditionsFinished(personId)
            if (conditions.isNotEmpty()) {
                val concat = StringBuilder()
                // Joins non-empty texts with newlines in map order; for example, values "a", "",
                // "c" give "a", a newline since 0 < 2, nothing for index 1, then "c" with no
                // newline: "a\nc".
                conditions.values.forEachIndexed { index, line ->
                    if (line.isNotEmpty()) {
                        concat.append(line)
                        if (index < (conditions.size - 1)) concat.append("\n")
                    }
                }

                // Only store when at least one condition has text
                if (concat.isNotEmpty()) {
                    val dossier = currentPerson.dossier
                    dossier.conditions = concat.toString()
                    // Setting the storing flag makes the model change event
                    // display the overlay instead of reloading the card.
                    storing = true
                    Content.get().edit().store(DOSSIER_UPDATE_ID, Dossier::class.java, currentPerson.dossier)
                } else {
                    // Every entry had empty text, so nothing is stored, storing stays false and
                    // the card is dismissed without an overlay.
                    pushDismissCardState()
                }
            } else {
                pushDismissCardState()
            }
        }
    }


    companion object {
        /**
         * Loader id built from tagId and a fixed key, passed with the dossier store request.
         */
        val DOSSIER_UPDATE_ID = Authorities.createLoaderId(tagId, "dossier.update.id").toLong()
    }
}
