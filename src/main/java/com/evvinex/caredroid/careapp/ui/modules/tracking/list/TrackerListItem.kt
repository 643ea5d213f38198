/*
 * Provides a recycler card item whose custom content area hosts a tracker chart. The item creates
 * a TrackerItemViewHolder, which inflates the chart layout into the card's content root once, at
 * construction. It gets its chart delegate in onExtrasProvided, and on bind it renders only
 * ChartDataReady states that report enough entries.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import android.view.View
import androidx.transition.applyVisibility
import androidx.transition.getPx
import androidx.transition.inflate
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewDelegate
import com.walmart.caredroid.R

class TrackerListItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    override fun createViewHolder(itemView: View): ViewHolder {
        return TrackerItemViewHolder(itemView, cardConfig)
    }

    class TrackerItemViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        val rootView = view.context.inflate<View>(R.layout.include_tracker_chart, cardViewItem.customContentRoot, true)
        /**
         * Set only in onExtrasProvided, which must run before bindCustomContent renders a chart,
         * because reading a lateinit property before assignment throws.
         */
        lateinit var graphDelegate: TrackerChartViewDelegate

        init {
            cardViewItem.customContentRoot.layoutParams.height = getPx(128)
            cardViewItem.customContentRoot.setPadding(0, getPx(4), 0, 0)
            cardViewItem.customContentRoot.setOnClickListener(null)
        }

        override fun bindCustomContent() {
            val viewState = cardViewItem.cardConfig.embeddedContent.state
            if (viewState is TrackerItemViewState.ChartDataReady) {
                // A ChartDataReady state without enough entries hides the content root and skips
                // rendering. Any other state type leaves visibility and the chart as they were.
                cardViewItem.customContentRoot.applyVisibility(viewState.hasEnoughEntries)
                if (viewState.hasEnoughEntries) {
                    graphDelegate.renderViewState(cardViewItem.cardConfig.embeddedContent.state)
                }
            }
        }

        override fun onExtrasProvided() {
            graphDelegate = TrackerChartViewDelegate(adapter.lifecycleOwner, rootView)
        }

    }
}
