/*
 * Sets up one button of the medication scan error card on a CardButtonBuilder receiver. Labels
 * come from the captured MedicationScanStatusCardPresenter, and the constructor id chooses which
 * button.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardPresenter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the "try again" button, id 1 the "dismiss" button.
class MedicationScanErrorButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * Unlike the promoter builders, id 0 here is the Primary button and id 1 the Secondary one, so
     * swapping ids swaps emphasis as well as label. Other ids throw NullPointerException, and
     * captured must be a MedicationScanStatusCardPresenter.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with (receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as MedicationScanStatusCardPresenter).getString(R.string.medication_scan_status_error_try_again)
            }
            1 -> with (receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as MedicationScanStatusCardPresenter).getString(R.string.medication_scan_status_error_dismiss)
            }
            else -> throw NullPointerException()
        }
    }
}
