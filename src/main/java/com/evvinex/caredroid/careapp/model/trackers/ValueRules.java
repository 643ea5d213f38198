/*
 * Gson-mapped bounds for a value; the boxed fields stay null when the JSON omits min, max or
 * allowZero.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import com.google.gson.annotations.SerializedName;

public class ValueRules {

    @SerializedName("min")
    public Integer mMin;

    @SerializedName("max")
    public Integer mMax;

    @SerializedName("allowZero")
    public Boolean mAllowZero;
}
