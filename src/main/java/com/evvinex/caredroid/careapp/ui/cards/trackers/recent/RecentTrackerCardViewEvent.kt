/*
 * Events from the recent trackers card body; a row click carries the clicked item.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import com.talmetec.amalia.core.ViewEvent

sealed class RecentTrackerCardViewEvent : ViewEvent {

    class TrackerItemClicked(val trackerItem: RecentTrackerCardPresenter.RecentTrackerItem) : RecentTrackerCardViewEvent()
}
