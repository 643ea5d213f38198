package com.evvinex.caredroid.careapp.ui.view

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.trackers.Measurement

/**
 * Function object that picks a sample's measurements list.
 */
object SampleMeasurementsSelector : (Sample) -> List<Measurement>? {
    override fun invoke(sample: Sample): List<Measurement>? {
        return sample.measurements
    }
}
