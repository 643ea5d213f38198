/*
 * Holds one scan session upload record as an ORMLite row, an Android Parcelable and a
 * Gson-serializable object: state, type, session id, batch, image uuids, uploaded scan ids and the
 * owning person's local id. The two string-list wrappers, Uuids and UploadedScanIds, each carry a
 * Persister that turns the whole wrapper into JSON text for a LONG_STRING column and parses it
 * back, using the cache Gson factory. BelovedsScanStatus and Status read and write a JSON map of
 * per-key scan status. Each Parcelable here must read its fields in exactly the order it writes
 * them.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.ScanSessionTransferDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Reader;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ORMLite builds rows through the no-argument constructor and then sets each annotated field from
 * its column, so that constructor must stay.
 */
@DatabaseTable(tableName = "scan_session_transfers", daoClass = ScanSessionTransferDao.class)
public class ScanSessionTransfer extends BaseCachedModel implements Parcelable, Cloneable, BelovedModel {

    /**
     * Distinct codes 0 through 7; STATE_NO_NETWORK is 6 and STATE_CRITICAL_FAILURE is 7 even
     * though they are declared in the other order.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCELLED = 5;
    public static final int STATE_CRITICAL_FAILURE = 7;
    public static final int STATE_NO_NETWORK = 6;

    public static final int TYPE_MEDICATION_SCAN = 0;
    public static final int TYPE_INSURANCE_CARD_SCAN = 1;

    /**
     * These names serve as both column names and JSON keys, so renaming one changes the table
     * schema and the JSON format together.
     */
    public static final String BATCH = "batch";
    public static final String IMAGE_UUIDS = "image_uuids";
    public static final String SCAN_SESSION_ID = "scan_session_id";
    public static final String STATE = "state";
    public static final String TYPE = "type";
    public static final String UPLOADED_SCAN_IDS = "uploaded_scan_ids";

    /**
     * Stored as a long, while the STATE_ constants are ints that widen to long when assigned.
     */
    @DatabaseField(columnName = STATE)
    public long mState;

    @DatabaseField(columnName = SCAN_SESSION_ID)
    public String mScanSessionId;

    @SerializedName(BATCH)
    @DatabaseField(columnName = BATCH)
    public String mBatch;

    /**
     * Can be null after a row or parcel is read; getImageUuids and setImageUuids create the
     * wrapper on demand.
     */
    @SerializedName(IMAGE_UUIDS)
    @DatabaseField(columnName = IMAGE_UUIDS)
    public Uuids mImageUuids;

    @DatabaseField(columnName = "person_local_id")
    public long mPersonLocalId;

    @DatabaseField(columnName = UPLOADED_SCAN_IDS)
    public UploadedScanIds mUploadedScanIds;

    @DatabaseField(columnName = TYPE)
    public int mType;

    /**
     * mState is left at 0, the STATE_READY code, and the list wrappers stay null until first used.
     */
    public ScanSessionTransfer(final String scanSessionId, final int type, final long personLocalId) {
        mScanSessionId = scanSessionId;
        mType = type;
        mPersonLocalId = personLocalId;
    }

    public static ScanSessionTransfer create(final String scanSessionId, final int type, final long personLocalId) {
        return new ScanSessionTransfer(scanSessionId, type, personLocalId);
    }

    /**
     * Creates the wrapper lazily, so callers never get null, and returns the stored instance, so
     * changes to it change this model.
     */
    public Uuids getImageUuids() {
        if (mImageUuids == null) {
            mImageUuids = new Uuids();
        }
        return mImageUuids;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public UploadedScanIds getUploadedScanIds() {
        if (mUploadedScanIds == null) {
            mUploadedScanIds = new UploadedScanIds();
        }
        return mUploadedScanIds;
    }

    /**
     * Keeps only the reference's local id; a null reference throws NullPointerException.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getLocalId();
    }

    /**
     * Replaces rather than appends: with [a, b] stored, passing [c] leaves [c], and passing null
     * leaves an empty list. The elements are copied into the wrapper's own list, so later changes
     * to the argument do not reach this model.
     */
    public void setImageUuids(final List<String> imageUuids) {
        if (mImageUuids == null) {
            mImageUuids = new Uuids();
        }
        // get() creates the inner list if it is still null, so clear() cannot fail here.
        mImageUuids.get().clear();
        if (imageUuids != null) {
            mImageUuids.get().addAll(imageUuids);
        }
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    /**
     * Same replace semantics as setImageUuids: clear first, then copy; null empties the list.
     */
    public void setUploadedScanIds(final List<String> uploadedScanIds) {
        if (mUploadedScanIds == null) {
            mUploadedScanIds = new UploadedScanIds();
        }
        mUploadedScanIds.get().clear();
        if (uploadedScanIds != null) {
            mUploadedScanIds.get().addAll(uploadedScanIds);
        }
    }

    /* Parcelables */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its part first. The fields then go in the order person id, state,
        // session id, batch, image uuids, uploaded ids, type, which the Parcel constructor must
        // read back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeLong(mState);
        dest.writeString(mScanSessionId);
        dest.writeString(mBatch);
        // A null wrapper is written as a null marker and comes back as null from readParcelable.
        dest.writeParcelable(mImageUuids, flags);
        dest.writeParcelable(mUploadedScanIds, flags);
        dest.writeInt(mType);
    }

    public ScanSessionTransfer(Parcel source) {
        // The base class reads its part first, mirroring writeToParcel.
        super(source);
        mPersonLocalId = source.readLong();
        mState = source.readLong();
        mScanSessionId = source.readString();
        mBatch = source.readString();

        // readParcelable needs a class loader that can see Uuids to find its CREATOR.
        final ClassLoader uuidsClassLoader = Uuids.class.getClassLoader();
        mImageUuids = source.readParcelable(uuidsClassLoader);

        final ClassLoader uploadedScanIdsClassLoader = UploadedScanIds.class.getClassLoader();
        mUploadedScanIds = source.readParcelable(uploadedScanIdsClassLoader);
        mType = source.readInt();
    }

    /**
     * Android uses this to rebuild transfers and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<ScanSessionTransfer> CREATOR
            = new Parcelable.Creator<ScanSessionTransfer>() {

        @Override
        public ScanSessionTransfer createFromParcel(Parcel source) {
            return new ScanSessionTransfer(source);
        }

        @Override
        public ScanSessionTransfer[] newArray(int size) {
            return new ScanSessionTransfer[size];
        }
    };

    public ScanSessionTransfer() {
    }

    public ScanSessionTransfer(final String uuid) {
        super(uuid);
    }

    public ScanSessionTransfer(final long personLocalId) {
        super(0L);
        mPersonLocalId = personLocalId;
    }

    /**
     * Keys are the strings of the JSON object, and each value is parsed as a Status.
     */
    public static class BelovedsScanStatus extends HashMap<String, Status> {
        /**
         * Gets a hashmap of beloved uuid to scan status given a string; an empty map when
         * nothing could be parsed.
         *
         * @param body the string to deserialize.
         */
        public static BelovedsScanStatus deserialize(final String body) {
            // Gson returns null for null or empty input, and the null is turned into an empty map
            // below. The wrap call leaves a non-primitive class as it is, so the cast is a plain
            // checked cast.
            final BelovedsScanStatus status = Primitives.wrap(BelovedsScanStatus.class).cast(GsonFactory
                    .getCacheFactory()
                    .fromJson(body, BelovedsScanStatus.class));
            return status == null ? new BelovedsScanStatus() : status;
        }

        /**
         * The TypeToken keeps the generic HashMap<String, Status> type, so Gson writes each value
         * using Status's fields.
         */
        public static Type getType() {
            return new TypeToken<HashMap<String, Status>>() {
            }.getType();
        }

        public String serialize() {
            // Serializing against the map type writes a plain JSON object keyed by the map's keys.
            return GsonFactory.getCacheFactory().toJson(this, BelovedsScanStatus.getType());
        }
    }

    public static class Status extends BaseModel implements Parcelable {

        public static final String MESSAGE = "message";
        public static final String ACTIVE = "active";
        public static final String DISMISSED_AT = "dismissed_at";

        @SerializedName(MESSAGE)
        public ScanStatusMessage mMessage;
        @SerializedName(ACTIVE)
        public boolean mActive;
        @SerializedName(DISMISSED_AT)
        public String mDismissedAt;

        /**
         * Unlike the bare constructor, which leaves mActive false, this marks the status active.
         */
        public static Status create() {
            Status status = new Status();
            status.mActive = true;
            return status;
        }

        public static Status deserialize(final Reader reader) {
            return GsonFactory.getCacheFactory().fromJson(reader, Status.class);
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, Status.class);
        }

        public Status() {
        }

        public Status(Parcel source) {
            // The boolean travels as a byte; any nonzero byte reads back as true.
            mActive = source.readByte() != 0;
            mDismissedAt = source.readString();
            final ClassLoader cl = ScanStatusMessage.class.getClassLoader();
            mMessage = source.readParcelable(cl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order active, dismissed-at, message must match the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeByte((byte) (mActive ? 1 : 0));
            parcel.writeString(mDismissedAt);
            parcel.writeParcelable(mMessage, i);
        }

        public static final Parcelable.Creator<Status> CREATOR
                = new Parcelable.Creator<Status>() {

            @Override
            public Status createFromParcel(Parcel source) {
                return new Status(source);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };

    }

    public static class Uuids implements Parcelable {

        public static class Persister extends BaseDataType {
            public static final Persister sInstance = new Persister();

            public Persister() {
                super(SqlType.LONG_STRING, new Class[] { Uuids.class });
            }

            private Object deserialize(final String content) {
                // A null column value passes null to Gson, which yields null; the field then stays
                // null until a getter creates it.
                final Object deserialized = GsonFactory.getCacheFactory().fromJson(content, Uuids.class);
                return Primitives.wrap(Uuids.class).cast(deserialized);
            }

            public static Persister getSingleton() {
                return sInstance;
            }

            private String serialize(final Object object) {
                return GsonFactory.getCacheFactory().toJson(object, Uuids.class);
            }

            /**
             * Runs on insert and update, turning the wrapper into the JSON string that is bound as
             * the SQL argument.
             */
            @Override
            public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
                return serialize(javaObject);
            }

            @Override
            public Object parseDefaultString(FieldType fieldType, String defaultStr) {
                return deserialize(defaultStr);
            }

            @Override
            public Object resultStringToJava(FieldType fieldType, String stringValue,
                                             int columnPos) {
                return deserialize(stringValue);
            }

            /**
             * Reads the column as text and parses it straight into a Uuids object.
             */
            @Override
            public Object resultToSqlArg(FieldType fieldType, DatabaseResults results,
                                         int columnPos)
                    throws SQLException {
                return deserialize(results.getString(columnPos));
            }
        }

        @SerializedName(IMAGE_UUIDS)
        public ArrayList<String> mUuids;

        public Uuids() {
        }

        /**
         * Lazily creates the list so callers can add to it without a null check.
         */
        public ArrayList<String> get() {
            if (mUuids == null) {
                mUuids = new ArrayList<>();
            }
            return mUuids;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null list is written as a length of -1, and createStringArrayList returns null for
            // it, so null survives the round trip.
            dest.writeStringList(mUuids);
        }

        public Uuids(Parcel source) {
            mUuids = source.createStringArrayList();
        }

        public static final Parcelable.Creator<Uuids> CREATOR = new
                Parcelable.Creator<Uuids>() {

                    @Override
                    public Uuids createFromParcel(Parcel source) {
                        return new Uuids(source);
                    }

                    @Override
                    public Uuids[] newArray(int size) {
                        return new Uuids[size];
                    }
                };
    }

    @Override
    public Object clone() {
        // Whatever super.clone() produces is returned typed as Object, so callers cast it and
        // handle the null case.
        Object o = null;
        try {
            o = super.clone();
        } catch (final CloneNotSupportedException cnse) {
            // ignored: the clone is returned as null
        }
        return o;
    }

    /**
     * Uses the models serializer factory rather than the cache factory used by the persisters and
     * status classes, so the POST body comes from a different Gson instance.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Wraps a list of uploaded scan ids.
     */
    public static class UploadedScanIds implements Parcelable {
        /**
         * Gson reads and writes this list under the uploaded_scan_ids key.
         */
        @SerializedName(UPLOADED_SCAN_IDS)
        public ArrayList<String> mIds;

        /**
         * Mirrors the Uuids persister but stores an UploadedScanIds object in its own LONG_STRING
         * column.
         */
        public static class Persister extends BaseDataType {
            public static final Persister sInstance = new Persister();

            public Persister() {
                super(SqlType.LONG_STRING, new Class[] { UploadedScanIds.class });
            }

            /**
             * Serializes an UploadedScanIds object to JSON for database persistence.
             */
            private String serialize(final Object object) {
                return GsonFactory.getCacheFactory().toJson(object, UploadedScanIds.class);
            }

            /**
             * Parses the stored JSON back into an UploadedScanIds object.
             */
            private Object deserialize(final String content) {
                final Object deserialized = GsonFactory.getCacheFactory().fromJson(content,
                        UploadedScanIds.class);
                return Primitives.wrap(UploadedScanIds.class).cast(deserialized);
            }

            public static Persister getSingleton() {
                return sInstance;
            }

            /**
             * Runs on insert and update, turning the wrapper into the JSON string that is bound as
             * the SQL argument.
             */
            @Override
            public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
                return serialize(javaObject);
            }

            @Override
            public Object parseDefaultString(FieldType fieldType, String defaultStr) {
                return deserialize(defaultStr);
            }

            @Override
            public Object resultStringToJava(FieldType fieldType, String stringValue,
                                             int columnPos) {
                return deserialize(stringValue);
            }

            /**
             * A null column leads to a null result, which getUploadedScanIds later replaces with
             * an empty wrapper.
             */
            @Override
            public Object resultToSqlArg(FieldType fieldType, DatabaseResults results,
                                         int columnPos) throws SQLException {
                return deserialize(results.getString(columnPos));
            }
        }

        public UploadedScanIds() {
        }

        /**
         * Lazily creates the list so callers can add to it without a null check.
         */
        public ArrayList<String> get() {
            if (mIds == null) {
                mIds = new ArrayList<>();
            }
            return mIds;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null list survives the parcel round trip as null through the -1 length marker.
            dest.writeStringList(mIds);
        }

        public UploadedScanIds(final Parcel source) {
            mIds = source.createStringArrayList();
        }

        /**
         * Android uses this to rebuild UploadedScanIds instances, and arrays of them, from a
         * Parcel.
         */
        public static final Parcelable.Creator<UploadedScanIds> CREATOR = new
                Parcelable.Creator<UploadedScanIds>() {

                    @Override
                    public UploadedScanIds createFromParcel(final Parcel source) {
                        return new UploadedScanIds(source);
                    }

                    @Override
                    public UploadedScanIds[] newArray(int size) {
                        return new UploadedScanIds[size];
                    }
                };
    }
}
