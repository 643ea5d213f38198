/*
 * Sets up one button on the stale file uploads promotion card; it is a CardButtonBuilder callback
 * that writes type and text for the given kind, resolving labels through the promoter's context.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals.StaleFileUploadsPromoter
import com.walmart.caredroid.R

class StaleFileUploadsCardButtons(val kind: Int, val promoter: StaleFileUploadsPromoter) : (CardButtonBuilder) -> Unit {
    /**
     * Kind 0 gives the Secondary button with the shared not-now label and kind 1 the Primary
     * button; any other kind throws NullPointerException when invoked.
     */
    override fun invoke(builder: CardButtonBuilder) = when (kind) {
        0 -> with(builder) {
            type = CardButtonTypeImpl.Secondary
            text = promoter.context.getString(R.string.common_card_button_not_now)
        }
        1 -> with(builder) {
            type = CardButtonTypeImpl.Primary
            text = promoter.context.getString(R.string.card_stale_use_promotion_files_primary_button)
        }
        else -> throw NullPointerException()
    }
}
