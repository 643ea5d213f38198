/*
 * Renders the preview of a respiratory rate entry as the value followed by its data type's unit.
 * The TextView is left empty when no value is set, and the tracker declares no default reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.respiratoryRate

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.transition.getDataType


import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.trackers.Measurement
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment

/**
 * [BaseTrackerEditFragment] subclass handling [SampleTypes.RespiratoryRate]
 *
 */
class RespiratoryRateEditFragment : BaseTrackerEditFragment(), SampleTypes.RespiratoryRate {

    override fun bindPreviewView(tracker: Tracker, previewView: View, measurements: Map<String, Measurement>) {
        val text = previewView as TextView
        // The "respiratoryRate" key must be present, because getValue throws for a missing key.
        val measurement = measurements.getValue("respiratoryRate")
        val value = measurement.value
        var buffer = ""
        // TextUtils.isEmpty is true for both null and "", so either one leaves the preview blank.
        // A value of "16" gives "16 " followed by the unit text.
        if (!TextUtils.isEmpty(value)) {
            buffer += "$value ${measurement.getDataType<DataType>().unit}"
        }
        text.text = buffer
    }

    override fun getDefaultSampleReminder(): SampleReminder? {
        return null
    }

    /**
     * [Fragment.onDestroyView]
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
