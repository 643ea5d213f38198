/*
 * Sets up one button of the Play Store review card on a CardButtonBuilder receiver. Labels come
 * from the captured PlayStoreReviewPresenter's getString, and the constructor id chooses which
 * button.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.reviews.PlayStoreReviewPresenter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the review button, id 1 the "not now" button.
class PlayStoreReviewButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * id 0 is Primary with the review call-to-action, and id 1 is Secondary with the general
     * not_now string. Other ids throw NullPointerException, and captured must be a
     * PlayStoreReviewPresenter.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as PlayStoreReviewPresenter).getString(R.string.card_play_store_review_cta)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                text = (captured as PlayStoreReviewPresenter).getString(R.string.not_now)
            }
            else -> throw NullPointerException()
        }
    }
}
