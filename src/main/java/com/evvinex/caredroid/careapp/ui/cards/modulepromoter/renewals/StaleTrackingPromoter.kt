/*
 * Promotes the tracking module with a grey dashboard card whose link opens the person's "tracking"
 * view as a modal and carries the analytics source. The first button is given the person and the
 * second the shared prefs. Engagement comes from tracker datapoints: whether the person has any,
 * and the timestamp of the most recent sample. These are weighed with stale windows of two, four
 * and six weeks.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.ui.common.queryable.hasTrackerDatapoints
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentSample
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import org.joda.time.Duration
import org.joda.time.Period

class StaleTrackingPromoter(
    private val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    override val analyticsProvider = CardConfigAnalyticsProvider("Tracking", "Reengagement", "Tracking reminder", "Dashboard")

    /**
     * Property initializers run in declaration order, so analyticsProvider must be declared above
     * this line for its source to be set here.
     */
    override val moduleUri: Uri = ModuleUri.performActionView().modal().withSource(analyticsProvider.source)
         .forPerson(person.localId).on("tracking").build()

    /**
     * The card is built lazily on first use of card or cardKey, and the string resources are
     * resolved at that moment.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "STALE_USAGE_PROMOTION_TRACKERS"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_tracking_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_tracking_headline)
            body = context.getString(R.string.card_stale_use_promotion_tracking_body)

            icon {
                id = R.drawable.icon_nav_trackers
                tintId = R.color.color_primary
            }

            // StartUsing is added before RemindLater, so the buttons keep this order on the card.
            button(StaleTrackingCardButtons.StartUsing(person, this))
            button(StaleTrackingCardButtons.RemindLater(sharedPrefs, this))
        }
    }

    /**
     * Each Period converts at seven standard days per week, so the last window is 42 days, or
     * 3,628,800,000 ms.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
            Period.weeks(2).toStandardDuration(),
            Period.weeks(4).toStandardDuration(),
            Period.weeks(6).toStandardDuration()
    )

    /**
     * Reading the key forces the lazy card to be built.
     */
    override val cardKey: String
        get() = card.auxiliaryId

    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasTrackerDatapoints()
    }

    /**
     * Null when there is no most recent sample; otherwise that sample's timestamp string.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        return person.mostRecentSample()?.timestamp
    }
}
