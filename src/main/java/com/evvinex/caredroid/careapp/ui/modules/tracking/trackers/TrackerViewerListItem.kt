/*
 * Shows one tracking sample as a RecyclerView row. The item supplies the row's type, a stable
 * identifier and the inflated view, and its ViewHolder fills that view from the sample. Binding
 * takes the timestamp, the measurements and the notes from the sample and from its tracker's info
 * provider.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.transition.tracker

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.utils.DateUtils
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.items.AbstractItem
import com.walmart.caredroid.R

import org.joda.time.DateTime

/**
 * FastAdapter item for a tracking sample
 */
class TrackerViewerListItem(val sample: Sample) : AbstractItem<TrackerViewerListItem, RecyclerView.ViewHolder>() {

    /**
     * Returns 0 because createView below inflates the row layout itself through the theme.
     */
    override fun getLayoutRes(): Int {
        return 0
    }

    override fun getType(): Int {
        return R.id.module_tracking_sample_measurements_root
    }

    /**
     * The sample's localId is the identifier, so two items wrapping the same sample share one
     * identity.
     */
    override fun getIdentifier(): Long {
        return sample.localId
    }

    override fun getViewHolder(v: View): RecyclerView.ViewHolder {
        return ViewHolder(v)
    }

    override fun createView(ctx: Context, parent: ViewGroup?): View {
        return CareDroidTheme.from(ctx).inflate(R.layout.list_item_tracking_sample, parent, false)

    }

    class ViewHolder(view: View) : BaseFastAdapterViewHolder<TrackerViewerListItem>(view) {
        /**
         * Looked up once when the holder is created, while the other views are looked up again on
         * every bind.
         */
        val optionsButton: ImageButton = itemView.findViewById(R.id.module_tracking_sample_options)

        override fun bindView(item: TrackerViewerListItem, payloads: List<Any>) {
            val itemView = itemView
            val timeView = itemView.findViewById(R.id.module_tracking_sample_time) as TextView
            val measurementsList = itemView.findViewById(R.id.module_tracking_sample_measurements_list) as TrackingSamplesView
            val notesView = itemView.findViewById(R.id.module_tracking_sample_measurement_notes) as TextView

            // Empties the measurements view first so that a recycled row does not keep the
            // previous sample's measurements.
            measurementsList.mMeasurements.clear()
            measurementsList.rebindMeasurements()

            val sample = item.sample
            val infoProvider = sample.tracker.mInfoProvider
            val millis = sample.millis
            // When the provider disables timestamps, only the date is shown; otherwise month, day
            // and time are shown.
            val showTime = !infoProvider.disableTimestamp()
            val dateTime = DateTime(millis)
            val dateTimeText = dateTime.toString(DateUtils.MONTH_DAY_WITH_TIME_HH_MM_A)
            val dateText = dateTime.toLocalDate().toString(DateUtils.MMMM_d_FORMAT)
            timeView.text = if (showTime) dateTimeText else dateText

            val context = itemView.context
            measurementsList.setMeasurements(infoProvider.getMeasurementInfo(context.resources, sample))
            val notes = sample.notes
            notesView.text = notes
            // TextUtils.isEmpty is true for both null and "", so the notes view is shown only when
            // the notes have text.
            ViewUtils.toggleVisibility(!TextUtils.isEmpty(notes), notesView)
        }
    }
}
