/*
 * Shows or hides the referral program dashboard card for the current person and turns its two
 * buttons into actions. When the person is initialized, a dismissal flag in the shared cards
 * preferences decides whether the card is dismissed at once or built with a heading, body, icon
 * and two buttons. The primary button asks the module callback to run the referral share action,
 * tagged with this presenter's request token. The share sheet completion and cancellation handlers
 * clear the in-progress flag only for that token, which lets the button work again.
 */
package com.evvinex.caredroid.careapp.ui.cards.referral

import androidx.transition.cardConfig
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.receiver.SharesheetReceiver
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.referral.ReferralProgramResolver
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import unnamed.ReferralProgramButtonsBuilder

class ReferralProgramPresenter :
        BasePersonCareDroidPresenter(true),
        CardConfigEmitter
{
    override val cardOwnerId: String
        get() = "REFERRAL_PROGRAM"

    // Sent with the share request and compared with incoming share events, so that results of
    // other shares don't reset this card's state.
    private val referralRequestToken: String = Authorities.createTokenConst(TAG_INSTANCE, "referralRequest")

    // True while a referral share is in progress; it blocks repeated primary taps from starting a
    // second share until the sheet reports completion or cancellation.
    private var generateReferralAsked: Boolean = false

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
            "Other",
            "First use",
            "Referral",
            "Dashboard"
    )

    @Subscribe
    fun onShareCompleted(event: SharesheetReceiver.Event.CompletedShare) {
        // Events carrying any other token are ignored, so the flag stays set.
        if(event.requestToken == referralRequestToken) {
            generateReferralAsked = false
        }
    }

    @Subscribe
    fun onShareCancelled(event: SharesheetReceiver.Event.CancelledShare) {
        if(event.requestToken == referralRequestToken) {
            generateReferralAsked = false
        }
    }

    // ------------------------------------------------------------------------------------------
    // BasePersonCareDroidPresenter overrides
    // ------------------------------------------------------------------------------------------
    override fun onPersonInitialized(person: Person) {
        // The key holds no person id, so one dismissal hides the card for every person.
        if(CardsPreferences.cardsPreferences.getBoolean(KEY_REFERRAL_PROGRAM, false)) {
            this.pushDismissCardState()
            return
        }

        this.pushDisplayCardState(cardConfig{
                    ownerId = cardOwnerId
                    type = CardTypeImpl.Red
                    subheading = getString(R.string.card_referral_program_subheading)
                    headline = getString(R.string.card_referral_program_headline)
                    body = getString(R.string.card_referral_program_body)
                    icon {
                        id = R.drawable.icon_like_on
                        tintId = R.color.color_error
                    }
                    // Primary button: generates and shares the referral link
                    button(ReferralProgramButtonsBuilder(0, this@ReferralProgramPresenter))
                    // Secondary button: dismisses the card
                    button(ReferralProgramButtonsBuilder(1, this@ReferralProgramPresenter))
                }
        )
    }

    override fun onViewEvent(event: ViewEvent) {
        when(event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                // A second tap while a share is pending does nothing.
                if(!generateReferralAsked) {
                    generateReferralAsked = true

                    event.moduleData.moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionCiUri(ReferralProgramResolver.REFERRAL_URI.toString())
                            .apply {
                                // These query parameters go into the action URI; REQUEST_TOKEN is
                                // the value later matched in the share event handlers.
                                mBuilder.appendQueryParameter("ADSET", "referral_dashboard_tile")
                                mBuilder.appendQueryParameter("REQUEST_TOKEN", referralRequestToken)
                            }
                            .forPerson(currentPerson.localId)
                            .build()
                    )
                }
            }

            is CardViewItemEvent.SecondaryButtonClicked -> {
                // The dismissal is written with commit, which writes synchronously, before the
                // card is dismissed, so the next initialization reads the flag as set.
                CardsPreferences.cardsPreferences.edit().putBoolean(KEY_REFERRAL_PROGRAM, true).commit()
                this.pushDismissCardState()
            }
        }
    }

    private companion object {
        const val KEY_REFERRAL_PROGRAM = "cards_referral_program"
    }
}
