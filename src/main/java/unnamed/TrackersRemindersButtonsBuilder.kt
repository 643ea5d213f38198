/*
 * Sets up one button of the trackers reminders card on a CardButtonBuilder receiver. Labels are
 * read straight from a captured Android Resources object rather than from a presenter, and the
 * constructor id chooses the button.
 */
package unnamed

import android.content.res.Resources
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "add data" button, id 1 the "skip" button.
class TrackersRemindersButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * id 0 is Primary and id 1 is Secondary, and each call sets both fields. Other ids throw
     * NullPointerException, and captured must be a Resources instance.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as Resources).getString(R.string.card_trackers_reminders_cta_add_data)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as Resources).getString(R.string.card_trackers_reminders_cta_skip)
            }
            else -> throw NullPointerException()
        }
    }
}
