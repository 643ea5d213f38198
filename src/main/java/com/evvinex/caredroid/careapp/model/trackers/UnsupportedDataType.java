/*
 * Holds a measurement type string that can be set only once; a second non-null assignment throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import com.evvinex.caredroid.careapp.model.DataType;

public class UnsupportedDataType extends DataType {

    public String mMeasurementType;

    public String getMeasurementType() {
        return mMeasurementType;
    }

    /**
     * Setting null leaves the field null, so a later call can still set it.
     */
    public void setMeasurementType(String measurementType) {
        if (mMeasurementType != null) {
            throw new IllegalStateException("Measurement type is already defined!");
        }
        mMeasurementType = measurementType;
    }
}
