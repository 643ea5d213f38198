/*
 * Holds an immutable query for one tracker's samples, turned into JSON by the cache Gson and
 * parsed back by deserialize.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

/**
 * The samples to fetch for one tracker: a date range, the sample type and at most limit samples
 * (-1 for no limit), newest first. Passed to SampleApi as JSON in the sync arguments.
 */
public class SamplesQuery {

    public static final String ORDER_DESC = "desc";

    /**
     * Gson sets these final fields by reflection when deserializing, so they need no setters.
     */
    @SerializedName("start_query")
    public final String mStartQuery;
    @SerializedName("end_query")
    public final String mEndQuery;
    @SerializedName("type")
    public final String mType;
    @SerializedName("limit")
    public final int mLimit;
    @SerializedName("order")
    public final String mOrder;

    /**
     * This constructor always sets the order to desc; only a query parsed by deserialize can carry
     * another order. Example: passing start, end, a type and 20 serializes with limit 20 and order
     * desc.
     */
    public SamplesQuery(String startQuery, String endQuery, String type, int limit) {
        mStartQuery = startQuery;
        mEndQuery = endQuery;
        mType = type;
        mLimit = limit;
        mOrder = ORDER_DESC;
    }

    public static SamplesQuery deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, SamplesQuery.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, SamplesQuery.class);
    }

    public String getStartQuery() {
        return mStartQuery;
    }

    public String getEndQuery() {
        return mEndQuery;
    }

    public String getType() {
        return mType;
    }

    public int getLimit() {
        return mLimit;
    }

    public String getOrder() {
        return mOrder;
    }
}
