/*
 * Promotes the calendar module through a dashboard card to a person who has stopped using it. Use
 * is judged by the person's calendar events minus refill reminders, and the latest such event's
 * updatedAt serves as the last-use time. The eligibility and dismissal checks defer unchanged to
 * the ModulePromoter defaults. The card is built once, on first access, and its auxiliaryId
 * doubles as the card key.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasCalendarEventsExcludingRefillReminders
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentCalendarEventExcludingRefillReminders
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import org.joda.time.Duration
import org.joda.time.Period

import unnamed.StaleCalendarCardButtons

class StaleCalendarPromoter(
    val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    /**
     * Joda turns each week period into a fixed duration of 7 days of 24 hours each. For example, 4
     * weeks is 28 days, or 2,419,200,000 ms, and 12 weeks is 84 days.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
        Period.weeks(4).toStandardDuration(), Period.weeks(8).toStandardDuration(), Period.weeks(12).toStandardDuration()
    )

    /**
     * This must stay above moduleUri, because property initializers run in order and moduleUri
     * reads analyticsProvider.source during construction.
     */
    override val analyticsProvider: CardConfigAnalyticsProvider =
        CardConfigAnalyticsProvider("Calendar", "Reengagement", "Calendar reminder", "Dashboard")

    /**
     * This is evaluated once, when the promoter is constructed, and it targets the calendar module
     * for this person in a modal view.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
        .modal()
        .withSource(analyticsProvider.source)
        .forPerson(person.localId)
        .on("calendar")
        .build()

    /**
     * Reading the key forces the lazy card to be built, string lookups included, so the key always
     * comes out as STALE_USAGE_PROMOTION_CALENDAR.
     */
    override val cardKey: String
        get() = card.auxiliaryId

    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "STALE_USAGE_PROMOTION_CALENDAR"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_calendar_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_calendar_headline)
            body = context.getString(R.string.card_stale_use_promotion_calendar_body)
            icon {
                id = R.drawable.icon_calendar
                tintId = R.color.color_primary
            }
            // The index selects which of the two card buttons is built
            button(StaleCalendarCardButtons(0, this@StaleCalendarPromoter))
            button(StaleCalendarCardButtons(1, this@StaleCalendarPromoter))
        }
    }

    override suspend fun isEligibleForFirstUsePromotion(): Boolean = super.isEligibleForFirstUsePromotion()

    override suspend fun isEligibleForStaleUsagePromotion(): Boolean = super.isEligibleForStaleUsagePromotion()

    override suspend fun dismissedTooMuch(): Boolean = super.dismissedTooMuch()

    /**
     * A person whose only calendar events are refill reminders counts as never having engaged with
     * the calendar.
     */
    override suspend fun hasEngagedWithModule(): Boolean = person.hasCalendarEventsExcludingRefillReminders()

    /**
     * This yields null when no qualifying event is found. The nullable cast and the safe call pass
     * that null through instead of throwing.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? =
        (person.mostRecentCalendarEventExcludingRefillReminders() as CalendarEvent?)?.updatedAt
}
