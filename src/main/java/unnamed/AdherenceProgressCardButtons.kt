/*
 * Sets up one button on the adherence progress card: an instance is used as a CardButtonBuilder
 * callback and writes the builder's type and text for the given kind, taking the label from the
 * presenter's getString.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.walmart.caredroid.R

class AdherenceProgressCardButtons(val kind: Int, val promoter: AdherenceProgressCardPresenter) : (CardButtonBuilder) -> Unit {
    /**
     * Kind 0 gives the Primary button and kind 1 the Secondary one; any other kind passes
     * construction but throws NullPointerException when invoked.
     */
    override fun invoke(builder: CardButtonBuilder) = when (kind) {
        0 -> with(builder) {
            type = CardButtonTypeImpl.Primary
            text = promoter.getString(R.string.card_adherence_progress_cta_view)
        }
        1 -> with(builder) {
            type = CardButtonTypeImpl.Secondary
            text = promoter.getString(R.string.card_adherence_progress_cta_dismiss)
        }
        else -> throw NullPointerException()
    }
}
