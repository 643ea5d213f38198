/*
 * Supplies a ModulePromoter for a grey dashboard card that invites the user to revisit a person's
 * notes. It follows the same shape as the medication promoter, with matching 2, 4 and 6 week
 * windows. Engagement comes from whether notes exist and from the updatedAt value of the newest
 * note. The card, with its icon and two index-selected buttons, is assembled lazily and wired back
 * to this promoter.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter.renewals

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import androidx.transition.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoterPrefs
import com.evvinex.caredroid.careapp.ui.common.queryable.hasNotes
import com.evvinex.caredroid.careapp.ui.common.queryable.mostRecentNote
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R
import org.joda.time.Period
import unnamed.StaleNotesButtonsBuilder

internal class StaleNotesPromoter(val context: Context,
                                  private val cardOwnerId: String,
                                  private val person: Person,
                                  override val sharedPrefs: ModulePromoterPrefs): ModulePromoter {

    /**
     * Declared before moduleUri because that initialiser reads its source.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider("Note", "Reengagement", "Note reminder", "Dashboard")
    /**
     * Modal perform-action link into the notes module for this person's localId, tagged with the
     * analytics source.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("notes")
            .build()

    /**
     * Three standard Durations, 14, 28 and 42 days long.
     */
    override val staleConsiderationWindows = arrayOf(Period.weeks(2).toStandardDuration(), Period.weeks(4).toStandardDuration(), Period.weeks(6).toStandardDuration())
    /**
     * Null when the person has no note; otherwise the newest note's updatedAt string.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = person.mostRecentNote()?.updatedAt

    /**
     * True once the person has at least one note.
     */
    override suspend fun hasEngagedWithModule() = person.hasNotes()

    /**
     * Evaluated once on first read; later reads reuse the same config and strings.
     */
    override val card by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "STALE_USAGE_PROMOTION_NOTES"


            type = CardTypeImpl.Grey

            subheading = context.getString(R.string.card_stale_use_promotion_notes_subheading)
            headline =  context.getString(R.string.card_stale_use_promotion_notes_headline)
            body =  context.getString(R.string.card_stale_use_promotion_notes_body)

            icon {
                id = R.drawable.icon_notes
                tintId = R.color.color_primary
            }

            // Index 0 builds the "not now" button, 1 the primary one.
            button(StaleNotesButtonsBuilder(0, this@StaleNotesPromoter))
            button(StaleNotesButtonsBuilder(1, this@StaleNotesPromoter))
        }
    }
}
