/*
 * Supplies a dashboard card that promotes the notes module to one person, along with the deep link
 * that the card opens. The link is fixed at construction and points to the "notes" action view as
 * a modal, tagged with the analytics source. The card is built lazily and carries two buttons,
 * each bound to this promoter. Engagement is judged only by whether the person has notes, and no
 * engagement time is ever reported.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasNotes
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R
import org.joda.time.Duration
import unnamed.FirstUseNotesButtonsBuilder

internal class NotesPromoter(
    val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs,
) : ModulePromoter {

    /**
     * This is declared before analyticsProvider, yet the order is safe: the lazy block runs only
     * on first access, after construction has finished. this@NotesPromoter passes the promoter,
     * not the builder receiver, to each button.
     */
    override val card: CardConfig by lazy {
        cardConfig {
            ownerId = cardOwnerId
            auxiliaryId = "FIRST_USE_PROMOTION_NOTES"
            type = CardTypeImpl.Grey
            subheading = context.getString(R.string.card_first_use_promotion_notes_subheading)
            headline = context.getString(R.string.card_first_use_promotion_notes_headline)
            body = context.getString(R.string.card_first_use_promotion_notes_body)
            icon {
                id = R.drawable.icon_notes
                tintId = R.color.color_primary
            }
            button(FirstUseNotesButtonsBuilder(0, this@NotesPromoter))
            button(FirstUseNotesButtonsBuilder(1, this@NotesPromoter))
        }
    }

    /**
     * Must stay above moduleUri, which reads analyticsProvider.source during construction. If the
     * order were reversed, that read would happen before this field is assigned.
     */
    override val analyticsProvider = CardConfigAnalyticsProvider(
        "Note",
        "First use",
        "Note promotion",
        "Dashboard"
    )

    override val moduleUri: Uri = ModuleUri.performActionView()
        .modal()
        .withSource(analyticsProvider.source)
        .forPerson(person.localId)
        .on("notes")
        .build()

    /**
     * Forces the lazy card to be built on first read and returns "FIRST_USE_PROMOTION_NOTES".
     */
    override val cardKey: String
        get() = card.auxiliaryId

    override val staleConsiderationWindows: Array<Duration>
        get() = emptyArray()

    override suspend fun hasEngagedWithModule(): Boolean = person.hasNotes()

    /**
     * Returns null on every call, so notes never report a last-engagement time.
     */
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = null
}
