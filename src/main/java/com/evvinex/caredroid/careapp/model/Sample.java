/*
 * Stores one dated sample for a person: a type, a timestamp string, notes and a list of
 * measurements. It is kept in the ORMLite samples table, parceled, and posted as JSON.
 * setTimestamp derives mMillis from the timestamp through computeTime, and mMillis drives ordering
 * in compareTo and is also part of equals. Measurements have no column and reach the server inside
 * the samples wrapper built by serializeForPost. Each sample points to its person's local row id,
 * set through setParentLocalId or setPersonLocalId.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@DatabaseTable(daoClass = SampleDao.class, tableName = "samples")
public class Sample extends BaseCachedModel implements Parcelable, Comparable<Sample>, BelovedModel {

    /**
     * Key strings for this model; the field annotations below spell out the same literals instead
     * of using these constants.
     */
    public static final String MEASUREMENTS = "measurements";

    public static final String MILLIS = "millis";

    public static final String NOTES = "notes";

    public static final String SAMPLES_ROOT = "samples";

    public static final String TIMESTAMP = "timestamp";

    public static final String TYPE = "type";

    // ***************************************
    // Public methods
    // ***************************************

    public static String serializeForPost(List<Sample> samples) {
        Gson gson = GsonFactory.getModelsTypeFactorySerializerWithNulls();
        JsonElement root = gson.toJsonTree(samples);
        JsonObject samplesJsonObject = new JsonObject();
        // Wraps the list under the samples key, so two samples give {"samples":[{...},{...}]}; a
        // null tree is replaced by JsonNull so that the key is still written.
        if (root == null) {
            root = JsonNull.INSTANCE;
        }
        samplesJsonObject.add(SAMPLES_ROOT, root);
        return samplesJsonObject.toString();
    }

    /**
     * Creates the list on first use, so a sample that arrived without measurements can still take
     * new ones.
     */
    public void addMeasurement(Measurement measurement) {
        if(mMeasurements == null) {
            mMeasurements = new ArrayList<>();
        }
        mMeasurements.add(measurement);
    }

    public void computeTime() {
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        // Parses mTimestamp as UTC; withZone then changes only the zone attached to the value, not
        // the instant, so mMillis is the epoch millis of the UTC reading.
        DateTime d = DateUtils.getDateTimeFromTimestamp(mTimestamp, utcTimeZone);
        DateTime dateTime = d.withZone(DateTimeZone.getDefault());
        mMillis = dateTime.getMillis();
    }

    /**
     * Two samples are equal when person id, millis, type and notes match, with null matching null;
     * measurements, the timestamp string and base class ids are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Sample)) {
            return false;
        }

        Sample sample = (Sample) o;

        if (mPersonLocalId != sample.mPersonLocalId) {
            return false;
        }
        if (mMillis != sample.mMillis) {
            return false;
        }
        if (mType != null ? !mType.equals(sample.mType) : sample.mType != null) {
            return false;
        }
        return !(mNotes != null ? !mNotes.equals(sample.mNotes) : sample.mNotes != null);

    }

    /**
     * Returns the first measurement whose type matches, with TextUtils.equals treating two nulls
     * as equal; returns null when there is no list or no match.
     */
    public Measurement getMeasurement(String measurementType) {
        if(mMeasurements == null) {
            return null;
        }
        for(Measurement m : mMeasurements) {
            if (TextUtils.equals(m.getType(), measurementType)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Unlike getMeasurement, this creates and stores an empty list, so the returned list is the
     * live one and edits to it change this sample.
     */
    public List<Measurement> getMeasurements() {
        if(mMeasurements == null) {
            mMeasurements = new ArrayList<>();
        }
        return mMeasurements;
    }

    public long getMillis() {
        return mMillis;
    }

    public String getNotes() {
        return mNotes;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public String getType() {
        return mType;
    }

    public void setMeasurements(List<Measurement> measurements) {
        mMeasurements = measurements;
    }

    public void setNotes(String notes) {
        mNotes = notes;
    }

    /**
     * Takes only the local id from the reference; its insert or update flag is not used here.
     */
    @Override
    public void setParentLocalId(Reference parentRef) {
        mPersonLocalId = parentRef.getLocalId();
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
        // Keep the millis column in sync with the timestamp
        computeTime();
    }

    public void setType(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Sample{");
        builder.append("mPersonLocalId=").append(mPersonLocalId);
        builder.append(", mMillis=").append(mMillis);
        builder.append(", mType='").append(mType).append('\'');
        builder.append(", mTimestamp='").append(mTimestamp).append('\'');
        builder.append(", mMeasurements=").append(mMeasurements);
        builder.append(", mNotes='").append(mNotes).append('\'');
        builder.append('}');
        return builder.toString();
    }

    public static final Parcelable.Creator<Sample> CREATOR = new Parcelable.Creator<Sample>() {
        @Override
        public Sample createFromParcel(Parcel in) {
            return new Sample(in);
        }

        @Override
        public Sample[] newArray(int size) {
            return new Sample[size];
        }
    };

    // ***************************************
    // Constructors
    // ***************************************

    public Sample() {
        // Empty default constructor
    }

    /**
     * Used when only the server id is known; mMillis stays 0 until setTimestamp is called.
     */
    public Sample(String serverId) {
        super(serverId);
    }

    // ***************************************
    // Parcelable implementation
    // ***************************************

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Uses the same field order as Sample(Parcel), base first; a null measurement list is
        // written as a marker that createTypedArrayList reads back as null.
        super.writeToParcel(out, flags);
        out.writeLong(mPersonLocalId);
        out.writeLong(mMillis);
        out.writeString(mType);
        out.writeString(mTimestamp);
        out.writeTypedList(mMeasurements);
        out.writeString(mNotes);
    }

    /**
     * Orders by mMillis ascending, so 1000 comes before 2000; equal millis compare as 0 even when
     * type or notes differ, which is looser than equals.
     */
    @Override
    public int compareTo(Sample another) {
        final long lMillis = getMillis();
        final long rMillis = another.getMillis();
        if (lMillis < rMillis) {
            return -1;
        }
        if (lMillis == rMillis) {
            return 0;
        }
        return 1;
    }

    public Sample(Parcel in) {
        // Reads in the exact order writeToParcel writes; Measurement.CREATOR rebuilds each element
        // of the list.
        super(in);
        mPersonLocalId = in.readLong();
        mMillis = in.readLong();
        mType = in.readString();
        mTimestamp = in.readString();
        mMeasurements = in.createTypedArrayList(Measurement.CREATOR);
        mNotes = in.readString();
    }

    // ***************************************
    // Members
    // ***************************************

    /**
     * Reference to the person to which this sample belong to.
     */
    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade",
            columnName = "person_local_id")
    public long mPersonLocalId;

    /**
     * Timestamp in millis, used to order samples.
     */
    @DatabaseField(columnName = "millis")
    public long mMillis;

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    public String mType;

    @SerializedName("timestamp")
    @DatabaseField(columnName = "timestamp")
    public String mTimestamp;

    /**
     * Has no column, so the samples row itself does not fill it; it travels only through JSON and
     * the parcel.
     */
    @SerializedName("measurements")
    public List<Measurement> mMeasurements;

    @SerializedName("notes")
    @DatabaseField(columnName = "notes")
    public String mNotes;
}
