/*
 * List footer that shows a date range going back in time from its date in 30-day steps, plus a
 * loading indicator. The view is built in code by createView, which is why the layout resource is
 * 0. The identifier is the date's start-of-day millis, so footers for the same day count as the
 * same item. bindView reapplies the date and the loading flag on every bind, so a reused view
 * reflects the current item.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.evvinex.caredroid.careapp.ui.view.RangeTextView
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R
import org.joda.time.LocalDate

internal class TrackerViewerListFooterItem(val date: LocalDate, var loading: Boolean) : AbstractItem<TrackerViewerListFooterItem, TrackerViewerListFooterItem.ViewHolder>() {

    override fun getType() = TYPE_ID

    override fun createView(ctx: Context, parent: ViewGroup?): View {
        val view = RangeTextView.inflate(ctx)
        view.setDaysPerIteration(30)
        view.setGoesForwardInTime(false)
        view.setDate(date)
        return view
    }

    override fun getViewHolder(v: View) = ViewHolder(v)

    /**
     * For example, a footer for the first day of a month is identified by the millis at midnight
     * that day, in the default time zone.
     */
    override fun getIdentifier() = date.toDateTimeAtStartOfDay().millis

    override fun getLayoutRes() = 0

    companion object {
        const val TYPE_ID = R.id.module_tracking_viewer_list_footer
    }

    internal class ViewHolder(view: View) : BaseFastAdapterViewHolder<TrackerViewerListFooterItem>(view) {

        override fun bindView(item: TrackerViewerListFooterItem, payloads: List<Any>) {
            val view = itemView as RangeTextView
            view.setDate(item.date)
            view.setLoading(item.loading)
        }

    }
}
