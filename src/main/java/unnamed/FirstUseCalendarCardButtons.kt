/*
 * Sets up one button on the first-use calendar promotion card; it is a CardButtonBuilder callback
 * that writes type and text for the given kind, resolving labels through the promoter's context.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse.CalendarPromoter
import com.walmart.caredroid.R

class FirstUseCalendarCardButtons(val kind: Int, val promoter: CalendarPromoter) : (CardButtonBuilder) -> Unit {
    /**
     * Here kind 0 is the Secondary button and kind 1 the Primary, the opposite of the streak
     * cards; any other kind throws NullPointerException when invoked.
     */
    override fun invoke(builder: CardButtonBuilder) = when (kind) {
        0 -> with(builder) {
            type = CardButtonTypeImpl.Secondary
            text = promoter.context.getString(R.string.common_card_button_not_now)
        }
        1 -> with(builder) {
            type = CardButtonTypeImpl.Primary
            text = promoter.context.getString(R.string.card_first_use_promotion_calendar_primary_button)
        }
        else -> throw NullPointerException()
    }
}
