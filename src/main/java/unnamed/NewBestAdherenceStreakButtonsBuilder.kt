/*
 * Sets up one button of the new-best adherence streak card on a CardButtonBuilder receiver. Labels
 * come from the captured NewBestAdherenceStreakPresenter, and the constructor id chooses which
 * button.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.streaks.NewBestAdherenceStreakPresenter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "yes" button, id 1 the "no" button.
class NewBestAdherenceStreakButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * The affirmative answer is Primary (id 0) and the negative answer is Secondary (id 1), and
     * each call sets both fields. Other ids throw NullPointerException, and captured must be a
     * NewBestAdherenceStreakPresenter or the cast fails.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as NewBestAdherenceStreakPresenter).getString(R.string.card_new_best_adherence_streak_button_yes)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as NewBestAdherenceStreakPresenter).getString(R.string.card_new_best_adherence_streak_button_no)
            }
            else -> throw NullPointerException()
        }
    }
}
