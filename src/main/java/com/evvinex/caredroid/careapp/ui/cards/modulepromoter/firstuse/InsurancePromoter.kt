/*
 * Defines the first-use promotion card for the insurance module for a single person under the
 * ModulePromoter interface. Reading card or cardKey for the first time builds a grey card with
 * insurance icon, texts and a dismiss/get-started button pair. The analytics labels and a modal
 * view URI on "insurance" are created when the object is constructed. Engagement is reported from
 * the person's insurance cards, and the timestamp and stale window hooks return nothing.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasInsuranceCards
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R
import org.joda.time.Duration
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl

class InsurancePromoter(val context: Context, private val cardOwnerId: String, private val person: Person, override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    /**
     * Built once on first access and cached. The getString calls therefore need a usable context
     * at that point, not only at construction.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "FIRST_USE_PROMOTION_INSURANCE"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_first_use_promotion_insurance_subheading)
            headline = context.getString(R.string.card_first_use_promotion_insurance_headline)
            body = context.getString(R.string.card_first_use_promotion_insurance_body)
            icon {
                id = R.drawable.icon_insurance
                tintId = R.color.color_primary
            }
            // Dismisses the promotion
            button {
                type = CardButtonTypeImpl.Secondary
                text = context.getString(R.string.card_button_dismiss)
            }
            // Opens the promoted module
            button {
                type = CardButtonTypeImpl.Primary
                text = context.getString(R.string.card_button_get_started)
            }
        }
    }

    /**
     * The key is the auxiliaryId set above, so changing that string changes the key this promoter
     * reports.
     */
    override val cardKey: String
        get() = card.auxiliaryId

    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        return null
    }

    /**
     * The four labels are fixed at construction. moduleUri below reads this provider's source, so
     * the provider must be declared first.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Insurance",
            "First use",
            "Insurance promotion",
            "Dashboard")

    /**
     * Built as soon as the promoter is created, using the person's localId, and not rebuilt
     * afterwards.
     */
    override val moduleUri: Uri = ModuleUri
            .performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId).on("insurance")
            .build()

    /**
     * Suspends while checking the person's insurance cards.
     */
    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasInsuranceCards()
    }

    /**
     * Returns a fresh empty array each time.
     */
    override val staleConsiderationWindows: Array<Duration>
        get() = arrayOf()
}
