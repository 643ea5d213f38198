/*
 * Sets up one button of the referral program card on a CardButtonBuilder receiver. Labels come
 * from the captured ReferralProgramPresenter, and the constructor id chooses which button.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.referral.ReferralProgramPresenter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the referral button, id 1 the "not now" button.
class ReferralProgramButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * id 0 is Primary with the referral call-to-action, and id 1 is Secondary with the shared
     * not_now string. Any other id throws NullPointerException, and captured must be a
     * ReferralProgramPresenter or the cast fails.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as ReferralProgramPresenter).getString(R.string.card_referral_program_cta)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as ReferralProgramPresenter).getString(R.string.not_now)
            }
            else -> throw NullPointerException()
        }
    }
}
