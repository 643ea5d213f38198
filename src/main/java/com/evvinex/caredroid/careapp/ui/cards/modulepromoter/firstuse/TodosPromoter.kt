/*
 * Promotes the to-do feature to one person on the dashboard through a grey first-use card and the
 * modal link it opens. Engagement depends only on whether the person already has to-dos. The card
 * is built lazily on first access to card or cardKey. moduleUri, by contrast, is built once while
 * the object is constructed.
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
import com.evvinex.caredroid.careapp.ui.common.queryable.hasTodos
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.walmart.caredroid.R

import org.joda.time.Duration
import unnamed.FirstUseTodosButtonsBuilder

class TodosPromoter(
    val context: Context,
    private val cardOwnerId: String,
    private val person: Person,
    override val sharedPrefs: ModulePromoterPrefs,
) : ModulePromoter {

    /**
     * Only the current presence of to-dos counts. No engagement time is tracked, so
     * latestEngagedWithModuleAtTimeStamp below returns null.
     */
    override suspend fun hasEngagedWithModule(): Boolean = person.hasTodos()
    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider("To-do", "First use", "To-do promotion", "Dashboard")
    /**
     * This getter reads card, so calling it first forces the whole lazy card to be built and its
     * strings resolved from context.
     */
    override val cardKey: String get() = card.auxiliaryId
    /**
     * The card is built once, on first use. The subheading, headline and body are looked up from
     * resources at that moment, not when the promoter is created.
     */
    override val card: CardConfig by lazy {
        cardConfig{
            ownerId = cardOwnerId
            // This fixed id is also what cardKey returns.
            auxiliaryId = "FIRST_USE_PROMOTION_TODOS"
            type = CardTypeImpl.Grey

            subheading = context.getString(R.string.card_first_use_promotion_todos_subheading)
            headline = context.getString(R.string.card_first_use_promotion_todos_headline)
            body = context.getString(R.string.card_first_use_promotion_todos_body)

            icon {
                id = R.drawable.icon_todo
                tintId = R.color.color_primary
            }

            // Index 0 builds the "not now" button, 1 the primary one.
            button(FirstUseTodosButtonsBuilder(0, this@TodosPromoter))
            // Both buttons get this same promoter instance; only the index differs.
            button(FirstUseTodosButtonsBuilder(1, this@TodosPromoter))
        }
    }
    /**
     * This is evaluated during construction and reads analyticsProvider.source. analyticsProvider
     * must therefore stay declared above it, or it would still be null here.
     */
    override val moduleUri: Uri = ModuleUri.performActionView()
            .modal()
            .withSource(analyticsProvider.source)
            .forPerson(person.localId)
            .on("to-dos")
            .build()

    /**
     * Returns a new empty array on every access; this card defines no stale windows.
     */
    override val staleConsiderationWindows: Array<Duration> get() = emptyArray()
    override suspend fun latestEngagedWithModuleAtTimeStamp(): String? = null

}
