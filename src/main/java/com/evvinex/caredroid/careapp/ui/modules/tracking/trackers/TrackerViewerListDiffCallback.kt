/*
 * Diff rules for the sample list. Items match when their sample ids are equal. Contents are
 * unequal when any old measurement value differs from the new value at the same index. Otherwise
 * they are equal only if the samples are equal and the measurement counts match. No change payload
 * is produced.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class TrackerViewerListDiffCallback : DiffCallback<TrackerViewerListItem> {

    override fun areItemsTheSame(
        oldItem: TrackerViewerListItem?,
        newItem: TrackerViewerListItem?
    ): Boolean {
        return oldItem?.sample?.id == newItem?.sample?.id
    }

    override fun areContentsTheSame(
        oldItem: TrackerViewerListItem?,
        newItem: TrackerViewerListItem?
    ): Boolean {

        // If the new list has no value at an index, null is compared instead, so a shorter new
        // list differs unless the old value there was null.
        oldItem?.sample?.let { item1 ->
            item1.measurements?.forEachIndexed { index, measurement ->

                if (item1.id == newItem?.sample?.id) {
                    val editedMeasurement =
                        newItem?.sample?.measurements?.getOrNull(index)?.value
                    if (editedMeasurement != measurement.value) {
                        return false
                    }
                }

            }
        }

        return oldItem?.sample == newItem?.sample && oldItem?.sample?.measurements?.size == newItem?.sample?.measurements?.size
    }

    override fun getChangePayload(
        oldItem: TrackerViewerListItem?,
        oldItemPosition: Int,
        newItem: TrackerViewerListItem?,
        newItemPosition: Int
    ): Any? {
        return null
    }

}
