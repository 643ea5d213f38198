/*
 * Holds an immutable start/end pair of query strings describing a date range. It can be carried as
 * JSON through the cache Gson instance or passed between Android components as a Parcel. Both
 * fields are final and set only by the constructors.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

public class DateRangeQuery implements Parcelable {

    /**
     * JSON key names for the two fields; they are not used for any database column here.
     */
    public static final String START_QUERY = "start_query";

    public static final String END_QUERY = "end_query";

    @SerializedName(START_QUERY)
    public final String mStartQuery;
    @SerializedName(END_QUERY)
    public final String mEndQuery;

    public DateRangeQuery(String startQuery, String endQuery) {
        mStartQuery = startQuery;
        mEndQuery = endQuery;
    }

    public static DateRangeQuery create(String startQuery, String endQuery) {
        return new DateRangeQuery(startQuery, endQuery);
    }

    public static DateRangeQuery deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, DateRangeQuery.class);
    }

    public String getEndQuery() {
        return mEndQuery;
    }

    public String getStartQuery() {
        return mStartQuery;
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, DateRangeQuery.class);
    }

    @Override
    public String toString() {
        return "Query{"
                + "mStartQuery='" + mStartQuery + '\''
                + ", mEndQuery='" + mEndQuery + '\''
                + '}';
    }

    public static final Parcelable.Creator<DateRangeQuery> CREATOR = new Parcelable.Creator<DateRangeQuery>() {
        public DateRangeQuery createFromParcel(Parcel in) {
            return new DateRangeQuery(in);
        }

        public DateRangeQuery[] newArray(int size) {
            return new DateRangeQuery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Start is written before end; the Parcel constructor reads them in the same order.
        out.writeString(mStartQuery);
        out.writeString(mEndQuery);
    }

    public DateRangeQuery(Parcel in) {
        mStartQuery = in.readString();
        mEndQuery = in.readString();
    }

}
