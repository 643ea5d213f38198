/*
 * States the recent-tracker card can render; RenderCard carries the tracker items to show.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import com.talmetec.amalia.core.ViewState

sealed class RecentTrackerCardViewState : ViewState {

    class RenderCard(val trackerItems: List<RecentTrackerCardPresenter.RecentTrackerItem>) : RecentTrackerCardViewState()

}
