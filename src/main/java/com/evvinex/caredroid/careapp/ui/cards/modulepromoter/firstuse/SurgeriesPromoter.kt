/*
 * Supplies a dashboard card that promotes recording surgeries for one person. It reuses the
 * medical procedures module through a deep link that carries a type filter. The link is built
 * eagerly at construction, while the card's strings and its two buttons wait until the card is
 * first read. The analytics category and the icon are both the profile ones, not a separate
 * surgeries set. Engagement means only that the person already has surgeries.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasSurgeries
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R
import org.joda.time.Duration
import unnamed.FirstUseSurgeriesButtonsBuilder

internal class SurgeriesPromoter(
    val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs,
) : ModulePromoter {

    /**
     * Must precede moduleUri, whose initializer reads analyticsProvider.source as soon as the
     * object is constructed.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Profile",
        "First use",
        "Surgery promotion",
        "Dashboard"
    )

    override val moduleUri: Uri = ModuleUri.performActionView()
        .modal()
        .withSource(analyticsProvider.source)
        // Limits the procedures module to surgeries
        .apply { mBuilder.appendQueryParameter("type", "Surgery") }
        .forPerson(person.localId)
        .on("medical_procedures")
        .build()

    /**
     * Lazy, so no resource lookups happen until card or cardKey is read. this@SurgeriesPromoter
     * gives each button the promoter instead of the builder receiver.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "FIRST_USE_PROMOTION_SURGERIES"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_first_use_promotion_surgeries_subheading)
            headline = context.getString(R.string.card_first_use_promotion_surgeries_headline)
            body = context.getString(R.string.card_first_use_promotion_surgeries_body)
            icon {
                id = R.drawable.icon_profile
                tintId = R.color.color_primary
            }
            button(FirstUseSurgeriesButtonsBuilder(0, this@SurgeriesPromoter))
            button(FirstUseSurgeriesButtonsBuilder(1, this@SurgeriesPromoter))
        }
    }

    /**
     * Example: the first read builds the card and returns "FIRST_USE_PROMOTION_SURGERIES".
     */
    override val cardKey: String
        get() = card.auxiliaryId

    /**
     * Each read creates a new empty array, so no staleness window applies to this card.
     */
    override val staleConsiderationWindows: Array<Duration>
        get() = emptyArray()

    override suspend fun hasEngagedWithModule(): Boolean = person.hasSurgeries()

    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = null
}
