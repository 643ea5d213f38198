/*
 * One measured value inside a sample, stored as a row of the measurements table through ORMLite,
 * named for JSON through Gson, and passed between Android components as a Parcelable. Type, value
 * and tracker are kept as plain strings. The parcel layout is the BaseCachedModel part first, then
 * parent id, type, value and tracker, and the Parcel constructor must read them back in that same
 * order.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Reference;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = MeasurementDao.class, tableName = "measurements")
public class Measurement extends BaseCachedModel implements Parcelable {

    /**
     * Foreign key to samples(_id): deleting or renumbering the sample row cascades to its
     * measurements.
     */
    @SerializedName("parent_local_id")
    @DatabaseField(columnName = PARENT_LOCAL_ID, columnDefinition = "long references samples(_id) on delete cascade on update cascade")
    public long mParentLocalId;

    @SerializedName("type")
    @DatabaseField(columnName = TYPE)
    public String mType;

    @SerializedName("value")
    @DatabaseField(columnName = VALUE)
    public String mValue;

    @SerializedName("tracker")
    @DatabaseField(columnName = TRACKER)
    public String mTracker;

    public Measurement() {
    }

    /**
     * Leaves the parent id at 0 until one of the setParentLocalId overloads assigns the sample's
     * id.
     */
    public Measurement(String type, String value, String tracker) {
        mType = type;
        mValue = value;
        mTracker = tracker;
        mParentLocalId = 0;
    }

    public long getParentLocalId() {
        return mParentLocalId;
    }

    @Override
    public void setParentLocalId(Reference parent) {
        // Copies the parent's id at call time; a later change to the parent's id is not followed.
        mParentLocalId = parent.getLocalId();
    }

    public void setParentLocalId(long parentLocalId) {
        mParentLocalId = parentLocalId;
    }

    public String getTrackerType() {
        return mTracker;
    }

    public void setTrackerType(String tracker) {
        mTracker = tracker;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        // Prints type and value only; tracker, parent id and base fields are left out.
        return new StringBuilder()
                .append("Measurement{mType='")
                .append(mType).append('\'')
                .append(", mValue='")
                .append(mValue).append('\'')
                .append('}')
                .toString();
    }

    // Parcelable

    public Measurement(Parcel in) {
        super(in);
        mParentLocalId = in.readLong();
        mType = in.readString();
        mValue = in.readString();
        mTracker = in.readString();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Measurement> CREATOR = new Creator<Measurement>() {
        @Override
        public Measurement createFromParcel(Parcel in) {
            return new Measurement(in);
        }

        @Override
        public Measurement[] newArray(int size) {
            return new Measurement[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeLong(mParentLocalId);
        dest.writeString(mType);
        dest.writeString(mValue);
        dest.writeString(mTracker);
    }

    // Constants

    public static final String PARENT_LOCAL_ID = "parent_local_id";
    /**
     * Column names; they match the Gson names used above.
     */
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String TRACKER = "tracker";
}
