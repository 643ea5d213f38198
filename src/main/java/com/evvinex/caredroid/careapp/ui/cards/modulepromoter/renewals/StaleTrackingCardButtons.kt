/*
 * Describes the two buttons of the stale tracking card as functions applied to a
 * CardButtonBuilder. Each one sets only the button type and a label taken from the application's
 * string resources. The person, prefs and card builder they carry are not read while building;
 * they are only held as public fields.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.walmart.caredroid.R

/**
 * The buttons of the stale tracking card, each built for the card being built. The clicks are
 * handled by the promoter presenter: the primary button opens the trackers, the secondary one
 * dismisses the card for now.
 */
sealed class StaleTrackingCardButtons : (CardButtonBuilder) -> Unit {

    /**
     * The primary button, to start using the trackers again for [person].
     */
    class StartUsing(@JvmField val person: Person, @JvmField val card: CardBuilder) : StaleTrackingCardButtons() {
        override fun invoke(receiver: CardButtonBuilder) {
            with(receiver) {
                type = CardButtonTypeImpl.Primary
                // The label is read through the application context, so the button can be built
                // without an activity.
                text = ContextHolder.application.getString(R.string.card_stale_use_promotion_tracking_primary_button)
            }
        }
    }

    /**
     * The secondary "not now" button; the dismissal is counted in [sharedPrefs] by the presenter.
     */
    class RemindLater(@JvmField val sharedPrefs: ModulePromoterPrefs, @JvmField val card: CardBuilder) : StaleTrackingCardButtons() {
        override fun invoke(receiver: CardButtonBuilder) {
            with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = ContextHolder.application.getString(R.string.common_card_button_not_now)
            }
        }
    }
}
