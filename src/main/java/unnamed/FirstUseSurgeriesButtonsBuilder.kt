/*
 * Sets up one button of the first-use surgeries promotion card on a CardButtonBuilder receiver.
 * Labels are read through the captured SurgeriesPromoter's context, and the constructor id chooses
 * the button.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.SurgeriesPromoter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "not now" button, id 1 the primary button.
internal class FirstUseSurgeriesButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * The decline button (id 0) uses the common not-now string, and only the primary label is
     * surgeries-specific. Any id other than 0 or 1 throws NullPointerException, and captured must
     * be a SurgeriesPromoter or the cast fails.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as SurgeriesPromoter).context.getString(R.string.common_card_button_not_now)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as SurgeriesPromoter).context.getString(R.string.card_first_use_promotion_surgeries_primary_button)
            }
            else -> throw NullPointerException()
        }
    }
}
