/*
 * Renders the read-only preview of a cough entry into a TextView. It joins the display name of the
 * "type" measurement and the raw "severity" value on separate lines, and declares no default
 * reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cough

import android.view.View
import android.widget.TextView

import androidx.transition.isPresent

import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.trackers.Measurement
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment

/**
 * [BaseTrackerEditFragment] subclass handling [SampleTypes.Cough]
 *
 */
class CoughEditFragment : BaseTrackerEditFragment(), SampleTypes.Cough {

    override fun bindPreviewView(tracker: Tracker, previewView: View, measurements: Map<String, Measurement>) {
        val text = previewView as TextView
        // Both keys must be in the map, because Map.getValue throws NoSuchElementException for a
        // missing key.
        val typeMeasurement = measurements.getValue("type")
        val severityMeasurement = measurements.getValue("severity")
        val type = typeMeasurement.value
        val severity: String = severityMeasurement.value
        var buffer = ""
        // The type goes through the tracker's info provider to get a name, while severity is shown
        // as stored. For example, a type with severity "2" gives "<type name>\n2", and severity
        // "2" alone gives just "2".
        if (type.isPresent()) {
            buffer += tracker.mInfoProvider.getTypeNameFromEnum(trackerType, type)
        }
        if (severity.isPresent()) {
            if (buffer.isNotEmpty()) {
                buffer += "\n"
            }
            buffer += severity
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
