/*
 * Describes one module promotion card and the data its eligibility rules read: the card config,
 * its key in the prefs, the module URI, the engagement lookups and the stale windows. The three
 * eligibility checks by default pass the promoter itself to the matching top-level functions, and
 * a promoter may override any of them. pushDisplayOrDismissCardState lets an emitter show a card
 * or withdraw it from one nullable result.
 */
package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import android.net.Uri
import androidx.transition.pushDismissCardState
import androidx.transition.pushDisplayCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import org.joda.time.Duration

/**
 * Promotes one CareDroid module through a single dashboard card.
 *
 * A promoter knows the card it shows, where that card leads ([moduleUri]), whether and when the
 * person last engaged with the module, and keeps its dismissal state in [sharedPrefs] under
 * [cardKey]. The eligibility checks default to the shared rules of the app facade.
 */
interface ModulePromoter {

    /**
     * Per-person prefs holding the dismissals, renewal index and last engagement of this card.
     */
    val sharedPrefs: ModulePromoterPrefs

    /**
     * The card shown for this promotion.
     */
    val card: CardConfig

    /**
     * Key of this promoter in [sharedPrefs] and in the promotion map: the card's auxiliary id.
     */
    val cardKey: String
        get() = card.auxiliaryId

    val analyticsProvider: CardConfigAnalyticsProvider

    /**
     * Where the primary button of the card leads.
     */
    val moduleUri: Uri

    /**
     * How long the module must go unused before the card shows again, one window per renewal.
     */
    val staleConsiderationWindows: Array<Duration>

    suspend fun hasEngagedWithModule(): Boolean

    /**
     * Timestamp of the latest engagement with the module, or null when there was none.
     */
    suspend fun latestEngagedWithModuleAtTimeStamp(): String?

    suspend fun isEligibleForFirstUsePromotion(): Boolean =
        androidx.transition.isEligibleForFirstUsePromotion(this)

    /**
     * The default delegates to the shared stale usage rule and hands it this promoter, so the rule
     * sees this promoter's prefs, windows and engagement.
     */
    suspend fun isEligibleForStaleUsagePromotion(): Boolean =
        androidx.transition.isEligibleForStaleUsagePromotion(this)

    /**
     * Like the two checks above, the default hands this promoter to the shared rule; a promoter
     * may override it.
     */
    suspend fun dismissedTooMuch(): Boolean = androidx.transition.dismissedTooMuch(this)
}

/**
 * Shows [cardConfig] when there is one, otherwise dismisses this emitter's card.
 */
internal fun CardConfigEmitter.pushDisplayOrDismissCardState(cardConfig: CardConfig?) {
    // A null config means there is nothing to show, so a card this emitter showed earlier is
    // dismissed rather than left in place.
    if (cardConfig != null) {
        pushDisplayCardState(cardConfig)
    } else {
        pushDismissCardState()
    }
}
