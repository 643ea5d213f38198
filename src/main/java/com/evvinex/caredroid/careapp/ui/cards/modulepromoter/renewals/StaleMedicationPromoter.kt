/*
 * Supplies a ModulePromoter for a grey dashboard card that nudges the user back to a person's
 * medications. It provides analytics labels, a modal deep link, three staleness windows and two
 * buttons. Engagement is read through hasEngagedWithModule, and its timestamp through the most
 * recent medication. Each button builder is handed this promoter itself, and the card config is
 * assembled lazily.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasMedications
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentMedication
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R
import org.joda.time.Period
import unnamed.StaleMedicationsCardButtons

/**
 * Prompts a user to update their medications once they have not updated them for a while.
 */
internal class StaleMedicationPromoter(
        val context: Context,
        private val cardOwnerId: String,
        private val person: Person,
        override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    /**
     * moduleUri below reads analyticsProvider.source, so this property must stay declared above
     * it, since properties initialise in declaration order.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider("Medication", "Reengagement", "Medication update", "Dashboard")
    /**
     * Opens the medications module as a modal perform-action view for this person's localId,
     * tagged with the analytics source.
     */
    override val moduleUri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("medications")
            .build()

    /**
     * True once the person has at least one medication.
     */
    override suspend fun hasEngagedWithModule() = person.hasMedications()

    /**
     * Three windows of 2, 4 and 6 weeks, each converted to a standard Duration of 14, 28 and 42
     * fixed-length days.
     */
    override val staleConsiderationWindows = arrayOf(Period.weeks(2).toStandardDuration(), Period.weeks(4).toStandardDuration(), Period.weeks(6).toStandardDuration())
    /**
     * Null when the person has no medication; otherwise the updateAt string of the most recent
     * one.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = person.mostRecentMedication()?.updateAt

    /**
     * Built on first access, so the strings are resolved from context at that moment and the same
     * config is returned afterwards.
     */
    override val card by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "STALE_USAGE_PROMOTION_MEDICATIONS"

            type = CardTypeImpl.Grey

            subheading = context.getString(R.string.card_stale_use_promotion_medications_subheading)
            headline =  context.getString(R.string.card_stale_use_promotion_medications_headline)
            body =  context.getString(R.string.card_stale_use_promotion_medications_body)

            icon {
                id = R.drawable.icon_pharmacy
                tintId = R.color.color_primary
            }

            // Index 0 builds the "not now" button, 1 the primary one.
            button(StaleMedicationsCardButtons(0, this@StaleMedicationPromoter))
            // Both builders get the same promoter instance and differ only in the index passed.
            button(StaleMedicationsCardButtons(1, this@StaleMedicationPromoter))
        }
    }
}
