/*
 * Defines the first-use promotion card for the calendar module, tied to one person and one card
 * owner, through the ModulePromoter contract. The card config is built lazily from string and
 * drawable resources the first time card or cardKey is read. The analytics provider and the module
 * URI are built eagerly, in declaration order. Engagement is judged only from the person's
 * calendar data, with no timestamp and no stale windows.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasCalendarEventsExcludingRefillReminders
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R
import org.joda.time.Duration
import unnamed.FirstUseCalendarCardButtons

class CalendarPromoter(val context: Context,
                       private val cardOwnerId: String,
                       private val person: Person,
                       override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    /**
     * The lazy delegate defers the getString calls until first access and then reuses the same
     * config, so cardKey's getter also forces this build.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "FIRST_USE_PROMOTION_CALENDAR"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_first_use_promotion_calendar_subheading)
            headline = context.getString(R.string.card_first_use_promotion_calendar_headline)
            body = context.getString(R.string.card_first_use_promotion_calendar_body)
            icon {
                id = R.drawable.icon_calendar
                tintId = R.color.color_primary
            }
            // Dismisses the promotion
            button(FirstUseCalendarCardButtons(0, this@CalendarPromoter))
            // Opens the promoted module
            button(FirstUseCalendarCardButtons(1, this@CalendarPromoter))
        }
    }

    override val cardKey: String
        get() = card.auxiliaryId

    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        return null
    }

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Calendar",
            "First use",
            "Calendar promotion",
            "Dashboard")

    /**
     * Property initializers run top to bottom during construction. analyticsProvider must stay
     * declared above this line, or it would still be null here and reading source would throw.
     */
    override val moduleUri: Uri = ModuleUri
            .performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId).on("calendar")
            .build()

    /**
     * Delegates to a queryable extension on Person.
     */
    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasCalendarEventsExcludingRefillReminders()
    }

    /**
     * A new empty array is returned on every read.
     */
    override val staleConsiderationWindows: Array<Duration>
        get() = arrayOf()
}
