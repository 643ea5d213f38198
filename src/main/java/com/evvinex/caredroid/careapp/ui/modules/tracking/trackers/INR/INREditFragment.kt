/*
 * Adapts the shared tracker edit screen for INR: there is no default reminder and the time picker
 * is off. The preview shows only the value stored under the "INR" key.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.INR

import android.view.View
import android.widget.TextView

import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.trackers.Measurement
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment

/**
 * Logs the INR measurement.
 */
class INREditFragment : BaseTrackerEditFragment(), SampleTypes.Inr {
    override fun getDefaultSampleReminder(): SampleReminder? =
        null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindPreviewView(tracker: Tracker, previewView: View, measurements: Map<String, Measurement>) {
        // The cast throws ClassCastException if the preview view is not a TextView.
        val textview = previewView as TextView
        val measurementTypeValue = measurements["INR"]
        // If there is no "INR" entry, or its value is null, the text is set to null, which leaves
        // the preview empty.
        textview.text = measurementTypeValue?.value
    }

    override fun disableTimePicker(): Boolean {
        return true
    }
}
