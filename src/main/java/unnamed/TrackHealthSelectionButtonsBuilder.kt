package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.button.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.OnboardingFlowTrackHealthSelectionPresenter
import com.walmart.caredroid.R
import kotlin.jvm.internal.Lambda

// id 0 builds the primary button, id 1 the secondary button with the given text.
class TrackHealthSelectionButtonsBuilder(
    @JvmField val id: Int,
    @JvmField val captured: Any?
) : Lambda<Unit>(1), (CardButtonBuilder) -> Unit {
    /**
     * captured is the presenter for id 0 and the secondary label for id 1; only the primary label is
     * a string resource.
     */
    override fun invoke(receiver: CardButtonBuilder) {
        when (id) {
            0 -> with(receiver) {
                type = CardButtonTypeImpl.Primary
                text = (captured as OnboardingFlowTrackHealthSelectionPresenter).getString(R.string.module_onboarding_flow_track_health_selection_card_primary_button)
            }
            1 -> with(receiver) {
                type = CardButtonTypeImpl.Secondary
                // The secondary label is the text captured when the card was built, so it is not
                // looked up from resources here.
                text = captured as String
            }
            else -> throw NullPointerException()
        }
    }
}
