package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

@DatabaseTable(daoClass = AdherenceEventDao.class, tableName = "adherence_events")
public class AdherenceEvent extends BaseCachedModel implements Parcelable, BelovedModel {

    // region Constants

    public static final String AUTHOR_ID = "author_id";

    public static final String TIME_STAMP = "time_stamp";

    public static final String LINKS = "links";
    public static final String ADHERENCE_DATA_POINTS = "adherence_data_points";
    public static final String TIME_ZONE = "time_zone";

    // endregion Constants

    // region Fields

    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = "person_local_id")
    public long mPersonLocalId;
    @DatabaseField(columnName = TIME_ZONE)
    @SerializedName(TIME_ZONE)
    public String mTimeZone;
    @DatabaseField(columnName = AUTHOR_ID)
    @SerializedName(AUTHOR_ID)
    public String mAuthorId;
    @DatabaseField(columnName = TIME_STAMP)
    @SerializedName(TIME_STAMP)
    public String mTimestamp;
    /**
     * The links are kept in the adherence_data_points column but use the "links" key in JSON.
     */
    @DatabaseField(columnName = ADHERENCE_DATA_POINTS)
    @SerializedName(LINKS)
    public AdherenceDataPointsLinks mLinks;

    // endregion Fields


    // region Inherited Methods

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is base state, person id, author, links, timestamp, then time zone; the
        // Parcel constructor reads it in the same order.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeParcelable(mLinks, flags);
        dest.writeString(mTimestamp);
        dest.writeString(mTimeZone);
    }

    // endregion Inherited Methods

    // region Public Methods

    public AdherenceDataPointsLinks getLinks() {
        // The links are created lazily so callers always get a non-null object and can add ids to
        // it.
        if (mLinks == null) {
            mLinks = new AdherenceDataPointsLinks();
        }
        return mLinks;
    }

    // endregion Public Methods

    // region Constructors

    public AdherenceEvent() {
        // ORM Required
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public void setPersonLocalId(long localId) {
        mPersonLocalId = localId;
    }

    @Override
    public void setParentLocalId(Reference localId) {
        mPersonLocalId = localId.getLocalId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AdherenceEvent(Parcel in) {
        // The base class state must be read first, matching super.writeToParcel.
        super(in);
        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        // This may be null if null was written; use getLinks() for a non-null value.
        mLinks = in.readParcelable(AdherenceDataPointsLinks.class.getClassLoader());
        mTimestamp = in.readString();
        mTimeZone = in.readString();
    }

    // endregion Constructors

    // region Public Static Methods

    public static final Creator<AdherenceEvent> CREATOR = new Creator<AdherenceEvent>() {

        @Override
        public AdherenceEvent createFromParcel(Parcel in) {
            return new AdherenceEvent(in);
        }

        @Override
        public AdherenceEvent[] newArray(int size) {
            return new AdherenceEvent[size];
        }

    };

    // endregion Public Static Methods

    public static class AdherenceDataPointsLinks extends BaseModel implements Parcelable {

        // region Fields
        @SerializedName(ADHERENCE_DATA_POINTS)
        public List<String> mAdherenceDataPoints;

        public static final Parcelable.Creator<AdherenceDataPointsLinks> CREATOR = new Parcelable.Creator<AdherenceDataPointsLinks>() {

            @Override
            public AdherenceDataPointsLinks createFromParcel(Parcel in) {
                return new AdherenceDataPointsLinks(in);
            }

            @Override
            public AdherenceDataPointsLinks[] newArray(int size) {
                return new AdherenceDataPointsLinks[size];
            }

        };
        // endregion Fields

        // region Constructors

        public AdherenceDataPointsLinks() {
            // The list starts non-null so ids can be appended without a check.
            mAdherenceDataPoints = new ArrayList<String>();
        }

        // endregion Constructors

        // region Public Static Methods

        /**
         * Constructs an instance from a string representation of the adherence data point links.
         *
         * @param value Stringified JSON representation of the adherence data point links
         * @return AdherenceDataPointsLinks instance represented by the string
         */
        public static AdherenceDataPointsLinks deserialize(String value) {
            AdherenceDataPointsLinks data = GsonFactory.getCacheFactory().fromJson(value, AdherenceDataPointsLinks.class);
            // The parsed object is passed through Primitives.wrap(...).cast before it is
            // returned.
            return Primitives.wrap(AdherenceDataPointsLinks.class).cast(data);
        }

        /**
         * Serializes the adherence data point links to a JSON string.
         *
         * @return String representation of the adherence data point links
         */
        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, AdherenceDataPointsLinks.class);
        }

        // endregion Public Static Methods

        // region Inherited Methods

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null list is written as a null list and read back as null by
            // createStringArrayList.
            dest.writeStringList(mAdherenceDataPoints);
        }

        // endregion Inherited Methods

        // region Constructors

        public AdherenceDataPointsLinks(Parcel in) {
            mAdherenceDataPoints = in.createStringArrayList();
        }

        // endregion Constructors

        // region Persistence

        public static class Persister extends BaseDataType {

            // region Fields

            public static final Persister sInstance = new Persister();

            // endregion Fields

            // region Constructors

            public Persister() {
                // The links list is persisted as JSON text in a LONG_STRING column.
                super(SqlType.LONG_STRING, new Class[]{AdherenceDataPointsLinks.class});
            }

            // endregion Constructors

            // region Public Static Methods

            public static Persister getSingleton() {
                return sInstance;
            }

            private String serialize(Object javaObject) {
                return GsonFactory.getCacheFactory().toJson(javaObject, AdherenceDataPointsLinks.class);
            }

            // endregion Public Static Methods

            // region Inherited Methods

            @Override
            public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
                // The stored column value is the JSON produced by the cache Gson factory.
                return serialize(javaObject);
            }

            @Override
            public Object parseDefaultString(FieldType fieldType, String defaultStr) {
                return AdherenceDataPointsLinks.deserialize(defaultStr);
            }

            @Override
            public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
                return AdherenceDataPointsLinks.deserialize(stringValue);
            }

            @Override
            @SneakyThrows
            public Object resultToSqlArg(FieldType field, DatabaseResults results, int columnPos) {
                // Rows are read back by parsing the column's JSON string.
                return AdherenceDataPointsLinks.deserialize(results.getString(columnPos));
            }

            // endregion Inherited Methods

        }

        // endregion Persistence

    }

}
