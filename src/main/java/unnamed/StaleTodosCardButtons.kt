package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleTodosPromoter
import com.walmart.caredroid.R

class StaleTodosCardButtons(val kind: Int, val promoter: StaleTodosPromoter) : (CardButtonBuilder) -> Unit {
    /**
     * Kind 0 gives the Secondary button and kind 1 the Primary, the opposite of the streak cards;
     * any other kind throws NullPointerException when invoked.
     */
    override fun invoke(builder: CardButtonBuilder) = when (kind) {
        0 -> with(builder) {
            type = CardButtonTypeImpl.Secondary
            text = promoter.context.getString(R.string.common_card_button_not_now)
        }
        1 -> with(builder) {
            type = CardButtonTypeImpl.Primary
            text = promoter.context.getString(R.string.card_stale_use_promotion_todos_primary_button)
        }
        else -> throw NullPointerException()
    }
}
