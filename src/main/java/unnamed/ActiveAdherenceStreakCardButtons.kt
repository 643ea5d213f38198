/*
 * Sets up one button on the active adherence streak card: an instance is used as a
 * CardButtonBuilder callback and writes the builder's type and text for the given kind, taking the
 * label from the presenter's getString.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.streaks.ActiveAdherenceStreakPresenter
import com.walmart.caredroid.R

class ActiveAdherenceStreakCardButtons(val kind: Int, val promoter: ActiveAdherenceStreakPresenter) : (CardButtonBuilder) -> Unit {
    /**
     * Kind 0 gives the Primary button and kind 1 the Secondary one; the constructor accepts any
     * kind, so any other value throws NullPointerException only here, when the callback runs.
     */
    override fun invoke(builder: CardButtonBuilder) = when (kind) {
        0 -> with(builder) {
            type = CardButtonTypeImpl.Primary
            text = promoter.getString(R.string.card_active_adherence_streak_button_yes)
        }
        1 -> with(builder) {
            type = CardButtonTypeImpl.Secondary
            text = promoter.getString(R.string.card_active_adherence_streak_button_no)
        }
        else -> throw NullPointerException()
    }
}
