/*
 * Sets up one conditions-card button on the CardButtonBuilder receiver and takes its label from
 * the captured ConditionsCardPresenter's getString. The constructor id chooses the button, so one
 * class serves both button call sites.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.conditions.ConditionsCardPresenter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "not now" button, id 1 the "save" button.
class ConditionsCardButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * Each call writes both type and text on the receiver. Any id other than 0 or 1 throws
     * NullPointerException, and captured must be a ConditionsCardPresenter or the cast fails.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as ConditionsCardPresenter).getString(R.string.card_condition_cta_not_now)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as ConditionsCardPresenter).getString(R.string.card_condition_cta_save)
            }
            else -> throw NullPointerException()
        }
    }
}
