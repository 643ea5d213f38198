/*
 * Decides whether the dashboard shows a card asking the user for a Play Store review, and handles
 * the card's buttons. On each lifecycle-owner bind it checks a local completed flag plus the
 * eligibility and last-prompt time kept by the reviews controller, then pushes either a display
 * state or a dismiss state. The primary button records completion, asks the module callback to run
 * the review action and dismisses the card.
 */
package com.evvinex.caredroid.careapp.ui.cards.reviews

import androidx.lifecycle.LifecycleOwner
import androidx.transition.cardConfig
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.controller.PlayStoreReviewsController
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewEvent
import com.walmart.caredroid.R
import unnamed.PlayStoreReviewButtonsBuilder

class PlayStoreReviewPresenter : BaseCareDroidPresenter(), CardConfigEmitter {

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
        widgetType = "Other",
        widgetCategory = "First use",
        widgetName = "Review prompt",
        source = "Dashboard"
    )

    /**
     * Whether or not the card has been completed.
     */
    private val hasCompletedCardAction: Boolean
        get() = PlayStoreReviewSharedPref.prefs.getBoolean(COMPLETED_KEY, false)

    /**
     * The threshold 120L * 24 * 60 * 60 * 1000 is 10,368,000,000 ms, or 120 days; the leading 120L
     * keeps the product in Long, since it would overflow Int. A missing last_prompted_at reads as
     * 0, so the age equals the current epoch time and passes the check. A missing eligible flag
     * reads as false and leads to dismissal.
     */
    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)

        // Shown only when eligible and the last prompt is old enough
        if (!hasCompletedCardAction &&
            PlayStoreReviewsController.sharedPrefs.getBoolean("eligible", false) &&
            System.currentTimeMillis() - PlayStoreReviewsController.sharedPrefs.getLong("last_prompted_at", 0L) >= 120L * 24 * 60 * 60 * 1000
        ) {
            this.pushDisplayCardState(cardConfig(fun CardBuilder.() {
                ownerId = cardOwnerId
                type = CardTypeImpl.Pink
                subheading = getString(R.string.card_play_store_review_subheading)
                headline = getString(R.string.card_play_store_review_headline)
                body = getString(R.string.card_play_store_review_body)
                icon {
                    id = R.drawable.icon_like_on
                    tintId = R.color.pink100
                }
                // The two buttons differ only in the index passed, and the presenter is handed to
                // both builders.
                button(PlayStoreReviewButtonsBuilder(0, this@PlayStoreReviewPresenter))
                button(PlayStoreReviewButtonsBuilder(1, this@PlayStoreReviewPresenter))
            }))
        } else {
            this.pushDismissCardState()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        if (event is CardViewItemEvent.PrimaryButtonClicked) {
            // commit writes synchronously, so the completed flag is already saved when the next
            // bind checks it.
            val editor = PlayStoreReviewSharedPref.prefs.edit()
            editor.putBoolean(COMPLETED_KEY, true)
            editor.commit()
            event.moduleData.moduleCallback.onModuleActionAsked(
                ModuleUri.perform("play_store_review").forEveryone().build()
            )
            this.pushDismissCardState()
        } else if (event is CardViewItemEvent.SecondaryButtonClicked) {
            this.pushDismissCardState()
        }
    }

    override val cardOwnerId: String
        get() = "PLAY_STORE_REVIEW"

    private companion object {

        /**
         * String for the preference of whether or not we've completed a card action.
         */
        private const val COMPLETED_KEY = "completed"
    }
}
