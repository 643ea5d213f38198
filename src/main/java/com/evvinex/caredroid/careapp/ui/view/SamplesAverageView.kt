/*
 * Shows a titled block of rows, one per data type of a tracker, each giving the average, lowest
 * and highest numeric value found in a list of samples. Every constructor inflates the layout into
 * this view. setSamples computes the figures and hands them to buildMeasurementView, which formats
 * one row with the data type's unit helpers.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.getValueText
import androidx.transition.inflate
import androidx.transition.isPresent
import androidx.transition.name
import androidx.transition.unitText

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.walmart.caredroid.R

/**
 * Simple sample's average display
 */
class SamplesAverageView : ConstraintLayout {

    private val measurementsContainer: LinearLayout
    private val title: TextView

    private val inflater: LayoutInflater

    constructor(context: Context) : super(context) {
        // Attaches the inflated layout to this view, so the container and title lookups that
        // follow find its children.
        context.inflate<View>(R.layout.view_samples_average, this, true)
        measurementsContainer = findViewById(R.id.view_samples_average_measurements_container)
        title = findViewById(R.id.view_samples_average_title)
        inflater = CareDroidTheme.from(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.inflate<View>(R.layout.view_samples_average, this, true)
        measurementsContainer = findViewById(R.id.view_samples_average_measurements_container)
        title = findViewById(R.id.view_samples_average_title)
        inflater = CareDroidTheme.from(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs) {
        context.inflate<View>(R.layout.view_samples_average, this, true)
        measurementsContainer = findViewById(R.id.view_samples_average_measurements_container)
        title = findViewById(R.id.view_samples_average_title)
        inflater = CareDroidTheme.from(context)
    }

    fun buildMeasurementView(tracker: Tracker, dataTypeKey: String, average: Float?, min: Float?, max: Float?): View {
        // Inflated without attaching; the caller adds the returned row to the container.
        val view = inflater.inflate(R.layout.view_samples_average_measurement, measurementsContainer, false)
        val averageView = view.findViewById<TextView>(R.id.view_samples_average)
        val lowHighView = view.findViewById<TextView>(R.id.view_samples_low_high)
        // Throws if the key is absent from the tracker's data types; keys passed by setSamples
        // come from that same map.
        val sampleUnit = tracker.mDataTypes[dataTypeKey]!!
        val unit = sampleUnit.getUnit()
        // setSamples passes null for average, min and max when no sample had a number for this
        // type.
        val valueText = sampleUnit.getValueText(average)
        val unitText = sampleUnit.unitText
        averageView.text = context.getString(R.string.module_tracking_viewer_average_measurement,
                sampleUnit.name, valueText, unitText)
        lowHighView.text = context.getString(R.string.module_tracking_viewer_low_high_measurement,
                sampleUnit.getValueText(min), sampleUnit.getValueText(max), unitText)
        return view
    }

    /**
     * Shows one row per data type of the tracker with the average, lowest and highest value of
     * the samples; a sample without a number for a type is left out of that type's row.
     */
    fun setSamples(tracker: Tracker, samples: List<Sample>) {
        // Rows are rebuilt on each call, in the iteration order of the tracker's data type keys.
        measurementsContainer.removeAllViews()
        for (dataTypeKey in tracker.mDataTypes.keys) {
            // Values that are missing or not parseable as Float are dropped: for values "2", "4"
            // and "n/a" this keeps 2 and 4, giving average 3, low 2 and high 4.
            val values = samples.mapNotNull { it.getMeasurement(dataTypeKey)?.value?.toFloatOrNull() }
            // Guarding the empty case avoids dividing by zero; a type with no numbers still gets a
            // row.
            val average = if (values.isEmpty()) null else values.sum() / values.size
            measurementsContainer.addView(buildMeasurementView(tracker, dataTypeKey, average, values.minOrNull(), values.maxOrNull()))
        }
    }

    fun setTitleSuffix(suffix: String?) {
        // The suffix goes into the with-suffix title string only when isPresent holds for it;
        // otherwise the plain title is used.
        if (suffix.isPresent()) {
            title.text = context.getString(R.string.view_samples_average_title_with_suffix, suffix)
        } else {
            title.text = context.getString(R.string.view_samples_average_title)
        }
    }
}
