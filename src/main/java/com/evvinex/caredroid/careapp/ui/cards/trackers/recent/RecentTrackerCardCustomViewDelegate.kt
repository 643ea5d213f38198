/*
 * Renders the custom body of the recent trackers card. At construction it inflates the card
 * content layout into the root view. On each RenderCard state it rebuilds one row per tracker item
 * in the container, showing the tracker's name, its icon and the value and unit of the first
 * measurement. A row click pushes a TrackerItemClicked event through the delegate for the
 * presenter to handle. Any other view state is ignored.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.transition.inflate
import com.evvinex.caredroid.CareDroidTheme
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.walmart.caredroid.R

class RecentTrackerCardCustomViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: ViewGroup
) : BaseViewDelegate(lifecycleOwner, rootView) {

    /**
     * Inflater from CareDroidTheme used for the rows, while the card's own layout is inflated
     * through the context in init.
     */
    val inflater: LayoutInflater = CareDroidTheme.from(context)
    val container: LinearLayout

    init {
        // Attaching to rootView here is what lets the findViewById below locate the container, so
        // this inflation has to come before that lookup.
        context.inflate<View>(R.layout.card_recent_trackers_custom_content, rootView, true)
        container = findViewById(R.id.card_recent_trackers_custom_content_container)
    }

    override fun renderViewState(state: ViewState) {
        if (state is RecentTrackerCardViewState.RenderCard) {
            val trackerItems = state.trackerItems
            // Clearing first makes each render replace the previous rows rather than append to
            // them.
            container.removeAllViews()
            for (trackerItem in trackerItems) {
                // attachToRoot is false so the row takes layout params from the container without
                // being added twice; it is added explicitly at the end of the loop.
                val trackerItemView = inflater.inflate(R.layout.list_item_recent_tracker, container, false)
                val itemLayout = trackerItemView.findViewById<ViewGroup>(R.id.list_item_recent_tracker_root)
                val trackerNameView = trackerItemView.findViewById<TextView>(R.id.list_item_recent_tracker_name)
                val iconView = trackerItemView.findViewById<ImageView>(R.id.list_item_recent_tracker_icon)
                val trackerValueView = trackerItemView.findViewById<TextView>(R.id.list_item_recent_tracker_value)
                val trackerUnitView = trackerItemView.findViewById<TextView>(R.id.list_item_recent_tracker_unit)
                trackerNameView.setText(trackerItem.tracker.mNameResId)
                iconView.setBackgroundResource(trackerItem.tracker.mIconResId)
                val measurementInfos = trackerItem.tracker.mInfoProvider.getMeasurementInfo(context.resources, trackerItem.sample)
                // When the info provider returns no measurements, the value and unit views keep
                // whatever the row layout defines.
                if (measurementInfos.size > 0) {
                    val measurementInfo = measurementInfos[0]
                    trackerValueView.setText(measurementInfo.mValue)
                    trackerUnitView.setText(measurementInfo.mUnit)
                }
                // The item is kept on the row root under the list_item_value tag key, alongside
                // the click listener that carries it too.
                itemLayout.setTag(R.id.list_item_value, trackerItem)
                itemLayout.setOnClickListener(TrackerItemClickListener(this, trackerItem))
                container.addView(trackerItemView)
            }
        }
    }

    /**
     * Each row gets its own listener bound to its item, so a click reports exactly that row's
     * item.
     */
    private class TrackerItemClickListener(private val delegate: RecentTrackerCardCustomViewDelegate,
                                           private val trackerItem: RecentTrackerCardPresenter.RecentTrackerItem) : View.OnClickListener {

        override fun onClick(v: View) {
            delegate.pushEvent(RecentTrackerCardViewEvent.TrackerItemClicked(trackerItem))
        }
    }
}
