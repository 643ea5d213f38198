/*
 * Sets up one button of the stale notes promotion card on a CardButtonBuilder receiver. Labels are
 * read through the captured StaleNotesPromoter's context, and the constructor id chooses which
 * button.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleNotesPromoter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "not now" button, id 1 the primary button.
internal class StaleNotesButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * id 0 pairs Secondary with the common not-now string, and id 1 pairs Primary with the
     * notes-specific label. Other ids throw NullPointerException, and captured must be a
     * StaleNotesPromoter or the cast fails.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as StaleNotesPromoter).context.getString(R.string.common_card_button_not_now)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as StaleNotesPromoter).context.getString(R.string.card_stale_use_promotion_notes_primary_button)
            }
            else -> throw NullPointerException()
        }
    }
}
