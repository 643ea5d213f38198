/*
 * Puts tracker list rows under one sticky header per calendar month. getHeaderId gives every
 * sample from the same month and year the same id, and onCreateHeaderViewHolder inflates the
 * themed header row.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseStickyHeaderAdapter
import com.walmart.caredroid.R

import org.joda.time.LocalDate

class TrackerViewerListStickyHeaderAdapter : BaseStickyHeaderAdapter() {
    // Samples are grouped under one header per month and year
    override fun getHeaderId(position: Int): Long {
        val item = fastAdapter?.getItem(position)
        // For example, a sample taken in March 2024 gets the id 32024. Rows that are not tracker
        // items get -1.
        return if (item is TrackerViewerListItem) {
            val date = LocalDate(item.sample.millis)
            "${date.monthOfYear().get()}${date.year().get()}".toLong()
        } else {
            -1
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = CareDroidTheme.from(parent.context).inflate(R.layout.list_item_tracker_viewer_list_header, parent, false)
        return ViewHolder(view)
    }

    @Suppress("USELESS_CAST")
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast is kept, with its compiler warning silenced by the annotation above.
         */
        val textView: TextView = itemView.findViewById(R.id.list_item_tracker_viewer_list_header_text) as TextView
    }
}
