/*
 * Wraps a card config as a recycler item whose view type is the hash of the config's auxiliary id.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.reminders

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class TrackerReminderCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    override val viewType: Int = cardConfig.auxiliaryId.hashCode()
}
