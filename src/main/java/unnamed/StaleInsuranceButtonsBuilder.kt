/*
 * Sets up one button of the stale insurance promotion card on a CardButtonBuilder receiver. Labels
 * are read through the captured StaleInsurancePromoter's context, and the constructor id chooses
 * the button.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleInsurancePromoter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "not now" button, id 1 the primary button.
class StaleInsuranceButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * The decline button (id 0) is Secondary with the common not-now string, and the Primary
     * button (id 1) has the insurance-specific label. Other ids throw NullPointerException, and
     * captured must be a StaleInsurancePromoter.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as StaleInsurancePromoter).context.getString(R.string.common_card_button_not_now)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as StaleInsurancePromoter).context.getString(R.string.card_stale_use_promotion_insurance_primary_button)
            }
            else -> throw NullPointerException()
        }
    }
}
