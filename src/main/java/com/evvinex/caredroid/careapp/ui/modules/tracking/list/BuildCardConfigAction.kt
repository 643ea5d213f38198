/*
 * Implements (CardBuilder) -> Unit so that cardConfig can run it against a builder. Invoking it
 * sets the card's identity, type, text and data, then passes itself to the icon and
 * embedded-content actions, which read its public tracker, chart state and reminder properties.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import com.evvinex.caredroid.careapp.model.LocalNotification
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonTypeImpl
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.walmart.caredroid.R

/**
 * Describes one tracker card of the tracking list: the tracker's name and icon, its chart as the
 * embedded content, a recommendation line when the tracker is recommended to the person, and a
 * button to add a sample. Its reminders and their notifications stay with it for the card's users.
 */
class BuildCardConfigAction(
        private val presenter: TrackerListPresenter,
        val tracker: Tracker,
        private val recommendation: RecommendedTracker?,
        val embeddedState: TrackerItemViewState.ChartDataReady,
        val trackerReminders: List<SampleReminder>,
        val localNotifications: List<LocalNotification>
) : (CardBuilder) -> Unit {
    override fun invoke(builder: CardBuilder) {
        // The shared owner id marks every card as belonging to the tracker list, and the tracker
        // type as auxiliary id tells that owner's cards apart.
        builder.ownerId = TrackerListPresenter.CARD_OWNER_ID
        builder.auxiliaryId = tracker.mType
        builder.type = CardTypeImpl.Primary
        builder.headline = presenter.getString(tracker.mNameResId)
        // The card's data is the tracker type; the presenter reads it back on clicks.
        builder.data = tracker.mType
        // Any non-null recommendation gets the same subheading; the recommendation's contents are
        // never read.
        if (recommendation != null) {
            builder.subheading = presenter.getString(R.string.card_recommended_tracker_subheading_popular)
        }
        builder.icon(BuildCardConfigIconAction(this))
        builder.embeddedContent(BuildCardConfigEmbeddedStateAction(this))
        builder.button {
            type = CardButtonTypeImpl.Primary
            text = presenter.getString(R.string.card_recommended_tracker_button_track)
        }
    }
}
