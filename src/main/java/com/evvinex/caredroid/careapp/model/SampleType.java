/*
 * Holds one tracker type read from the tracking correlations JSON. Gson fills the type name, and
 * the data types are added afterwards through addDataType because that field is transient.
 */
package com.evvinex.caredroid.careapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A sample (tracker) type and the data types measured for it. SampleTypesDeserializer reads the
 * type, then builds each data type from the "correlation" array, or from the object itself when it
 * measures a single value.
 */
public class SampleType {

    @SerializedName("type")
    public String mType;

    /**
     * Filled by the deserializer, not by Gson: each entry needs its own DataType class.
     */
    public transient List<DataType> mDataTypes = new ArrayList<DataType>();

    public SampleType() {
    }

    public String getType() {
        return mType;
    }

    /**
     * Recreates the list when it is null, so addDataType and callers always get a list to work
     * with.
     */
    public List<DataType> getDataTypes() {
        if (mDataTypes == null) {
            mDataTypes = new ArrayList<DataType>();
        }
        return mDataTypes;
    }

    public void addDataType(DataType dataType) {
        getDataTypes().add(dataType);
    }

    /**
     * The tracking correlations file: every sample type the app knows, with its data types.
     */
    public static class Configuration {

        /**
         * Starts empty, so getTypes still returns a list when no types have been filled in.
         */
        @SerializedName("types")
        public List<SampleType> mTypes = new ArrayList<SampleType>();

        public List<SampleType> getTypes() {
            return mTypes;
        }
    }
}
