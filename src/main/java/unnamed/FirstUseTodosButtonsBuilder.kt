package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.TodosPromoter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "not now" button, id 1 the primary button.
class FirstUseTodosButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * Both branches set type before text; any other id throws NullPointerException.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as TodosPromoter).context.getString(R.string.common_card_button_not_now)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as TodosPromoter).context.getString(R.string.card_first_use_promotion_todos_primary_button)
            }
            else -> throw NullPointerException()
        }
    }
}
