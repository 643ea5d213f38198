/*
 * Adapts the shared tracker edit screen for cholesterol, with the time picker and default reminder
 * turned off. The preview lists every cholesterol sub-type that has a value, one line each.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cholesterol

import androidx.transition.getDataType
import android.view.View
import android.widget.TextView

import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.trackers.Measurement
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment

/**
 * Logs all types of cholesterol measurements.
 */
class CholesterolEditFragment : BaseTrackerEditFragment(), SampleTypes.Cholestrol {
    override fun disableTimePicker(): Boolean {
        return true
    }

    override fun getDefaultSampleReminder(): SampleReminder? =
        null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindPreviewView(tracker: Tracker, previewView: View, measurements: Map<String, Measurement>) {
        val textview = previewView as TextView
        var measurementString = ""
        // Loops over the fixed type array rather than the map, so lines follow the array's order
        // and map keys outside it are ignored.
        for (measurementType in SampleTypes.Cholestrol.CHOLESTROL_TYPES) {
            val measurement = measurements[measurementType]
            // Sub-types that are missing, or present with a null value, add nothing.
            if (measurement != null) {
                val value = measurement.value
                if (value != null) {
                    // The unit comes from each measurement's own data type, so different sub-types
                    // may show different units.
                    val measurementUnit = measurement.getDataType<DataType>().unit
                    // Each line ends in " + " and a newline. For example, value 5.2 with unit "u"
                    // for type "total" gives "5.2 u (total) + \n".
                    measurementString += "$value $measurementUnit ($measurementType) + \n"
                }
            }
        }
        // When no sub-type has a value, the preview gets an empty string.
        textview.text = measurementString
    }

}
