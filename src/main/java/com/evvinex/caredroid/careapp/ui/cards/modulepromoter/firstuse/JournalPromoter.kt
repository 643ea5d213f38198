/*
 * Supplies a dashboard card that promotes the journal module to one person, along with the deep
 * link that the card opens. The link is built once at construction from the analytics source and
 * the person's local id. The card, with its text, icon and two buttons, is built only when it is
 * first read. Engagement means only that the person already has journal entries. No
 * last-engagement time and no staleness windows are reported.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.ui.common.queryable.hasJournalEntries
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R
import org.joda.time.Duration
import unnamed.FirstUseJournalCardButtons

internal class JournalPromoter(
    val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs,
) : ModulePromoter {

    /**
     * Keep this declared above moduleUri: property initializers run in declaration order, and
     * moduleUri reads analyticsProvider.source while the object is being constructed.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Journal",
        "First use",
        "Journal promotion",
        "Dashboard"
    )

    override val moduleUri: Uri = ModuleUri.performActionView()
        .modal()
        .withSource(analyticsProvider.source)
        .forPerson(person.localId)
        .on("journal")
        .build()

    /**
     * Lazy, so the context string lookups wait until card or cardKey is first read. The qualified
     * this@JournalPromoter hands each button the promoter rather than the builder receiver.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "FIRST_USE_PROMOTION_JOURNAL"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_first_use_promotion_journal_subheading)
            headline = context.getString(R.string.card_first_use_promotion_journal_headline)
            body = context.getString(R.string.card_first_use_promotion_journal_body)
            icon {
                id = R.drawable.icon_journal
                tintId = R.color.color_primary
            }
            button(FirstUseJournalCardButtons(0, this@JournalPromoter))
            button(FirstUseJournalCardButtons(1, this@JournalPromoter))
        }
    }

    /**
     * Reading this builds the card if it is not built yet and yields
     * "FIRST_USE_PROMOTION_JOURNAL".
     */
    override val cardKey: String
        get() = card.auxiliaryId

    override val staleConsiderationWindows: Array<Duration>
        get() = emptyArray()

    override suspend fun hasEngagedWithModule(): Boolean = person.hasJournalEntries()

    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = null
}
