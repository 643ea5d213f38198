package com.evvinex.caredroid.careapp.ui.view

import com.evvinex.caredroid.careapp.model.Sample

/**
 * Function object that picks a sample's measurements map, which may be null.
 */
object SampleMeasurementsSelector : (Sample) -> Map<Int, String>? {
    override fun invoke(sample: Sample): Map<Int, String>? {
        return sample.measurements
    }
}
