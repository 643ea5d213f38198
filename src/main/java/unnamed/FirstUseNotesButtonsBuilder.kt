/*
 * Sets up one button of the first-use notes promotion card on a CardButtonBuilder receiver. Labels
 * come from the context of the captured NotesPromoter, and the constructor id chooses which button
 * is built.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.NotesPromoter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "not now" button, id 1 the primary button.
internal class FirstUseNotesButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * id 0 pairs Secondary with the shared not-now label, and id 1 pairs Primary with the
     * notes-specific label. Any other id throws NullPointerException, and captured must be a
     * NotesPromoter.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as NotesPromoter).context.getString(R.string.common_card_button_not_now)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as NotesPromoter).context.getString(R.string.card_first_use_promotion_notes_primary_button)
            }
            else -> throw NullPointerException()
        }
    }
}
