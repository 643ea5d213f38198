/*
 * Promotes the files module through a dashboard card to a person whose uploads have gone stale.
 * Use is judged by whether the person has file uploads, and the latest upload's updatedAt serves
 * as the last-use time. The card is built once, on first access, and its auxiliaryId is also the
 * card key. The eligibility and dismissal checks defer to the ModulePromoter defaults.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Upload
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasFileUploads
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentFileUpload
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import org.joda.time.Duration
import org.joda.time.Period

import unnamed.StaleFileUploadsCardButtons

class StaleFileUploadsPromoter(
    val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs
) : ModulePromoter {

    /**
     * The windows step in three-week increments. As standard durations, 3 weeks is 21 days, or
     * 1,814,400,000 ms, and the later windows are 42 and 63 days.
     */
    override val staleConsiderationWindows: Array<Duration> = arrayOf(
        Period.weeks(3).toStandardDuration(), Period.weeks(6).toStandardDuration(), Period.weeks(9).toStandardDuration()
    )

    /**
     * This must stay above moduleUri, whose initializer reads analyticsProvider.source while the
     * object is still being constructed.
     */
    override val analyticsProvider: CardConfigAnalyticsProvider =
        CardConfigAnalyticsProvider("Upload", "Reengagement", "Upload reminder", "Dashboard")

    override val moduleUri: Uri = ModuleUri.performActionView()
        .modal()
        .withSource(analyticsProvider.source)
        .forPerson(person.localId)
        .on("files")
        .build()

    override val cardKey: String
        get() = card.auxiliaryId

    /**
     * Because this is lazy, the string resources are resolved only when the card or cardKey is
     * first read, and the same CardConfig is returned after that.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "STALE_USAGE_PROMOTION_FILES"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_stale_use_promotion_files_subheading)
            headline = context.getString(R.string.card_stale_use_promotion_files_headline)
            body = context.getString(R.string.card_stale_use_promotion_files_body)
            icon {
                id = R.drawable.icon_camera
                tintId = R.color.color_primary
            }
            // The index selects which of the two card buttons is built
            button(StaleFileUploadsCardButtons(0, this@StaleFileUploadsPromoter))
            button(StaleFileUploadsCardButtons(1, this@StaleFileUploadsPromoter))
        }
    }

    /**
     * This is overridden only to restate the interface's default behaviour, and the same holds for
     * the two methods below.
     */
    override suspend fun isEligibleForFirstUsePromotion(): Boolean = super.isEligibleForFirstUsePromotion()

    override suspend fun isEligibleForStaleUsagePromotion(): Boolean = super.isEligibleForStaleUsagePromotion()

    override suspend fun dismissedTooMuch(): Boolean = super.dismissedTooMuch()

    override suspend fun hasEngagedWithModule(): Boolean = person.hasFileUploads()

    /**
     * This returns null when there is no upload, since the cast targets the nullable Upload? type
     * and the safe call then skips updatedAt.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? =
        (person.mostRecentFileUpload() as Upload?)?.updatedAt
}
