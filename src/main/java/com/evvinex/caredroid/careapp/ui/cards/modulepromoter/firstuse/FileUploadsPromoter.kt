/*
 * Defines the first-use promotion card for the file uploads module for one person, implementing
 * ModulePromoter. The card, with a grey style, an add-photo icon and two buttons, is built lazily
 * from resources when card or cardKey is first read. The analytics provider and module URI are
 * fixed at construction, and the URI targets "files" for the person's localId. Engagement depends
 * only on whether the person has file uploads.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasFileUploads
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R
import org.joda.time.Duration
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl

class FileUploadsPromoter(val context: Context, private val cardOwnerId: String, private val person: Person, override val sharedPrefs: ModulePromoterPrefs) : ModulePromoter {

    /**
     * Lazy, so nothing is resolved through context until first use. The same CardConfig instance
     * is then returned on every read.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "FIRST_USE_PROMOTION_FILES"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_first_use_promotion_files_subheading)
            headline = context.getString(R.string.card_first_use_promotion_files_headline)
            body = context.getString(R.string.card_first_use_promotion_files_body)
            icon {
                id = R.drawable.icon_add_photo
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
     * Derived from the card, so the first key lookup builds the whole config.
     */
    override val cardKey: String
        get() = card.auxiliaryId

    /**
     * Returns null unconditionally, so this promoter gives no engagement timestamp.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? {
        return null
    }

    override val analyticsProvider = CardConfigAnalyticsProvider(
            "Upload",
            "First use",
            "Upload promotion",
            "Dashboard")

    /**
     * Initialized eagerly after analyticsProvider, whose source it reads. Swapping the two
     * declarations would make that read hit an uninitialized field.
     */
    override val moduleUri: Uri = ModuleUri
            .performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId).on("files")
            .build()

    override suspend fun hasEngagedWithModule(): Boolean {
        return person.hasFileUploads()
    }

    /**
     * No windows are supplied, so each read yields a new zero-length array.
     */
    override val staleConsiderationWindows: Array<Duration>
        get() = arrayOf()
}
