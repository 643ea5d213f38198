/*
 * Promotes the to-do module with a grey dashboard card that carries fixed texts, an icon and two
 * buttons. The card's link opens the person's "to-dos" view as a modal and carries the analytics
 * source. Engagement is read from the person's to-dos: whether any exist, and when the most recent
 * one was updated. Stale windows of two, four and six weeks come with it.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasTodos
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentTodo
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import org.joda.time.Duration
import org.joda.time.Period
import unnamed.StaleTodosCardButtons

class StaleTodosPromoter(
    val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    override val analyticsProvider = CardConfigAnalyticsProvider("To-do", "Reengagement", "To-do reminder", "Dashboard")

    /**
     * Kotlin runs property initializers in declaration order, so analyticsProvider must stay above
     * this line. Otherwise its source would be read before it is set.
     */
    override val moduleUri: Uri = ModuleUri.performActionView().modal().withSource(analyticsProvider.source)
         .forPerson(person.localId).on("to-dos").build()

    /**
     * The card is built on first access, so the string resources are only read when the card or
     * cardKey is first needed.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "STALE_USAGE_PROMOTION_TODOS"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_todos_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_todos_headline)
            body = context.getString(R.string.card_stale_use_promotion_todos_body)

            icon {
                id = R.drawable.icon_todo
                tintId = R.color.color_primary
            }

            // The buttons are added in this order, the one built with 1 before the one built with
            // 0, and each receives this promoter.
            button(StaleTodosCardButtons(1, this@StaleTodosPromoter))
            button(StaleTodosCardButtons(0, this@StaleTodosPromoter))
        }
    }

    /**
     * toStandardDuration counts each week as seven 24-hour days, so the first window is 14 days,
     * or 1,209,600,000 ms.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
            Period.weeks(2).toStandardDuration(),
            Period.weeks(4).toStandardDuration(),
            Period.weeks(6).toStandardDuration()
    )

    /**
     * Reading the key forces the lazy card to be built, string lookups included.
     */
    override val cardKey: String
        get() = card.auxiliaryId

    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasTodos()
    }

    /**
     * Null when the person has no most recent to-do; otherwise that to-do's updatedAt string as
     * stored.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        return person.mostRecentTodo()?.updatedAt
    }
}
