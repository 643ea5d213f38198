/*
 * Builds the dashboard re-engagement card that points a person back to the journal module, and
 * supplies the ModulePromoter answers that the card logic needs. The analytics labels and the
 * modal deep link are fixed when the object is built, and the card reads its strings only when
 * first accessed. The stale, first-use and dismissal checks all hand this promoter to shared
 * top-level functions. Engagement means the person has journal entries, and the most recent
 * journal's timeStamp gives the last use.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri

import androidx.transition.cardConfig
import androidx.transition.dismissedTooMuch
import androidx.transition.isEligibleForFirstUsePromotion
import androidx.transition.isEligibleForStaleUsagePromotion

import com.evvinex.caredroid.careapp.model.Journal
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasJournalEntries
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentJournal
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import org.joda.time.Duration
import org.joda.time.Period
import unnamed.StaleJournalCardButtons

class StaleJournalPromoter(val context: Context, val cardOwnerId: String, val person: Person, override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {
	/**
	 * Each read goes through card, so the first access builds the lazy card; the key is
	 * "STALE_USAGE_PROMOTION_JOURNAL".
	 */
	override val cardKey get() = card.auxiliaryId

	override val analyticsProvider = CardConfigAnalyticsProvider("Journal", "Reengagement", "Journal reminder", "Dashboard")

	/**
	 * This depends on analyticsProvider already being set, which holds only while that property is
	 * declared above this one.
	 */
	override val moduleUri: Uri = ModuleUri.performActionView()
		.modal()
		.withSource(analyticsProvider.source)
		.forPerson(person.localId)
		.on("journal")
		.build()

	override val card: CardConfig by lazy {
		cardConfig{
			ownerId = cardOwnerId
			auxiliaryId = "STALE_USAGE_PROMOTION_JOURNAL"
			type = CardTypeImpl.Grey

			subheading = context.getString(R.string.card_stale_use_promotion_journal_subheading)
			headline = context.getString(R.string.card_stale_use_promotion_journal_headline)
			body = context.getString(R.string.card_stale_use_promotion_journal_body)

			icon {
				id = R.drawable.icon_journal
				tintId = R.color.color_primary
			}

			// The buttons are added in the order 1, then 0, and each receives this promoter.
			button(StaleJournalCardButtons(1, this@StaleJournalPromoter))
			button(StaleJournalCardButtons(0, this@StaleJournalPromoter))
		}
	}

	/**
	 * Three windows of 2, 4 and 6 weeks, which are 14, 28 and 42 standard 24-hour days.
	 */
	override val staleConsiderationWindows: Array<Duration> =
		arrayOf(
			Period.weeks(2).toStandardDuration(),
			Period.weeks(4).toStandardDuration(),
			Period.weeks(6).toStandardDuration()
		)

	/**
	 * The member takes no argument, so this one-argument call binds to the imported top-level
	 * function and does not call itself.
	 */
	override suspend fun isEligibleForStaleUsagePromotion(): Boolean = isEligibleForStaleUsagePromotion(this)

	override suspend fun isEligibleForFirstUsePromotion(): Boolean = isEligibleForFirstUsePromotion(this)

	override suspend fun dismissedTooMuch(): Boolean = dismissedTooMuch(this)

	override suspend fun hasEngagedWithModule(): Boolean = person.hasJournalEntries()

	/**
	 * No journal gives null, which passes through the cast and makes the safe call return null.
	 */
	override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = (person.mostRecentJournal() as Journal?)?.timeStamp
}
