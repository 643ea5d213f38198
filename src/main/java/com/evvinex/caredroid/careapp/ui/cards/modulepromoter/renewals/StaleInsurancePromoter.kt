/*
 * Builds the dashboard re-engagement card that points a person back to the insurance module, and
 * answers the ModulePromoter questions that the card logic asks. Construction fixes the analytics
 * labels and the modal deep link for this person at once, while the card is built from string
 * resources only on first use. Each eligibility check passes the promoter itself to a shared
 * top-level function of the same name. Engagement is judged from the person's insurance cards, and
 * the newest card's updatedAt marks the last use.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri

import androidx.transition.cardConfig
import androidx.transition.dismissedTooMuch
import androidx.transition.isEligibleForFirstUsePromotion
import androidx.transition.isEligibleForStaleUsagePromotion

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasInsuranceCards
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentInsuranceCard
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import org.joda.time.Duration
import org.joda.time.Period
import unnamed.StaleInsuranceButtonsBuilder

class StaleInsurancePromoter(val context: Context, val cardOwnerId: String, val person: Person, override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {
	/**
	 * A getter rather than a stored value, so reading the key forces the lazy card to be built; it
	 * yields "STALE_USAGE_PROMOTION_INSURANCE".
	 */
	override val cardKey get() = card.auxiliaryId

	override val analyticsProvider = CardConfigAnalyticsProvider("Insurance", "Reengagement", "Insurance reminder", "Dashboard")

	/**
	 * Properties initialise in declaration order, so analyticsProvider must stay above this line
	 * because its source is read here.
	 */
	override val moduleUri: Uri = ModuleUri.performActionView()
		.modal()
		.withSource(analyticsProvider.source)
		.forPerson(person.localId)
		.on("insurance")
		.build()

	override val card: CardConfig by lazy {
		cardConfig{
			ownerId = cardOwnerId
			auxiliaryId = "STALE_USAGE_PROMOTION_INSURANCE"
			type = CardTypeImpl.Grey

			subheading = context.getString(R.string.card_stale_use_promotion_insurance_subheading)
			headline = context.getString(R.string.card_stale_use_promotion_insurance_headline)
			body = context.getString(R.string.card_stale_use_promotion_insurance_body)

			icon {
				id = R.drawable.icon_insurance
				tintId = R.color.color_primary
			}

			// Buttons are added in this order, 1 then 0, and each one holds a reference to this
			// promoter.
			button(StaleInsuranceButtonsBuilder(1, this@StaleInsurancePromoter))
			button(StaleInsuranceButtonsBuilder(0, this@StaleInsurancePromoter))
		}
	}

	/**
	 * A single window of 365 standard 24-hour days, which is 8,760 hours.
	 */
	override val staleConsiderationWindows: Array<Duration> =
		arrayOf(
			Period.days(365).toStandardDuration()
		)

	/**
	 * A call with one argument cannot match this no-argument member, so it resolves to the
	 * imported top-level function instead of recursing.
	 */
	override suspend fun isEligibleForStaleUsagePromotion(): Boolean = isEligibleForStaleUsagePromotion(this)

	override suspend fun isEligibleForFirstUsePromotion(): Boolean = isEligibleForFirstUsePromotion(this)

	override suspend fun dismissedTooMuch(): Boolean = dismissedTooMuch(this)

	override suspend fun hasEngagedWithModule(): Boolean = person.hasInsuranceCards()

	/**
	 * When the person has no insurance card, the null passes through the cast and the safe call,
	 * so the result is null.
	 */
	override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = (person.mostRecentInsuranceCard() as InsurancePlan?)?.updatedAt
}
