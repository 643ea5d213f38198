/*
 * Promotes vaccination records to one person on the dashboard through a grey first-use card and
 * the modal link it opens. Engagement depends only on whether the person already has vaccinations.
 * The card is built lazily on first access to card or cardKey. moduleUri is built once at
 * construction and points at the medical procedures screen, filtered by a type parameter.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.firstuse

import android.content.Context
import android.net.Uri

import androidx.transition.cardConfig

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasVaccinations
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import org.joda.time.Duration
import unnamed.FirstUseVaccinationsCardButtons

class VaccinationsPromoter(
    val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs,
) : ModulePromoter {

    /**
     * Any existing vaccination counts as engagement. No engagement time is tracked, and
     * latestEngagedWithModuleAtTimeStamp below returns null.
     */
    override suspend fun hasEngagedWithModule(): Boolean = person.hasVaccinations()
    /**
     * The first field is "Profile", not a vaccination name, matching the profile icon used on the
     * card.
     */
    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider("Profile", "First use", "Vaccination promotion", "Dashboard")
    /**
     * Reading this builds the lazy card if it does not exist yet.
     */
    override val cardKey: String get() = card.auxiliaryId
    /**
     * The card is built once, on first use, so string lookups through context happen then rather
     * than at construction.
     */
    override val card: CardConfig by lazy {
        cardConfig{
            ownerId = cardOwnerId
            // This fixed id doubles as cardKey.
            auxiliaryId = "FIRST_USE_PROMOTION_VACCINATIONS"
            type = CardTypeImpl.Grey

            subheading = context.getString(R.string.card_first_use_promotion_vaccinations_subheading)
            headline = context.getString(R.string.card_first_use_promotion_vaccinations_headline)
            body = context.getString(R.string.card_first_use_promotion_vaccinations_body)

            icon {
                id = R.drawable.icon_profile
                tintId = R.color.color_primary
            }

            // Index 0 builds the "not now" button, 1 the primary one.
            button(FirstUseVaccinationsCardButtons(0, this@VaccinationsPromoter))
            // Both buttons receive this same promoter; only the index tells them apart.
            button(FirstUseVaccinationsCardButtons(1, this@VaccinationsPromoter))
        }

    }
    /**
     * This runs during construction and reads analyticsProvider.source, so analyticsProvider must
     * remain declared above this property.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .withParameter("type", "Vaccination")
            .forPerson(person.localId)
            .on("medical_procedures")
            .build()

    /**
     * Returns a new empty array on every access; no stale windows apply.
     */
    override val staleConsiderationWindows: Array<Duration> get() = emptyArray()
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = null

}
