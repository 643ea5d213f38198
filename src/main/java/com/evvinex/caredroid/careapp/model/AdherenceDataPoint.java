/*
 * Models one medication adherence record for a person, whose status is taken, skipped or unknown.
 * It is stored in an ORMLite table, converted to and from JSON through Gson, and passed between
 * components as a Parcelable. The medication reference sits in a nested MedicationLink that holds
 * a live and a deleted medication id, and its Persister converts that link to and from a single
 * JSON text column. createAsNeededADP builds a new unknown-status point for an as-needed
 * medication. Parcel writing and reading keep the same field order, with the base class's fields
 * first.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.utils.StringExt;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;
import lombok.SneakyThrows;

@DatabaseTable(daoClass = AdherenceDataPointDao.class, tableName = "adherence_data_points")
public class AdherenceDataPoint extends BaseCachedModel implements Parcelable, Cloneable, BelovedModel {

    // region Constants

    public static final String LINKS = "links";
    /**
     * Most of these names serve as both a database column and a JSON key, so renaming one changes
     * the stored schema and the wire format at once.
     */
    public static final String MEDICATION_LINK = "medication";
    public static final String DELETED_MEDICATION_ID = "deleted_medication_id";
    public static final String AS_NEEDED = "as_needed";
    public static final String TIME_STAMP = "time_stamp";
    public static final String STATUS = "status";
    public static final String MEDICATION_NAME = "medication_name";
    public static final String FREQUENCY = "frequency";
    public static final String DOSAGE = "dosage";
    public static final String QUANTITY = "quantity";
    public static final String UNIT = "unit";
    public static final String PREVIOUS_STATUS = "previous_status";

    public static final Parcelable.Creator<AdherenceDataPoint> CREATOR = new Parcelable.Creator<AdherenceDataPoint>() {

        @Override
        public AdherenceDataPoint createFromParcel(Parcel in) {
            return new AdherenceDataPoint(in);
        }

        @Override
        public AdherenceDataPoint[] newArray(int size) {
            return new AdherenceDataPoint[size];
        }

    };

    // endregion Constants

    // region Fields
    @DatabaseField(columnName = AS_NEEDED)
    @SerializedName(AS_NEEDED)
    public Boolean         mAsDirected;
    /**
     * The link is stored in the medication column but read and written in JSON under links, so the
     * database and the JSON use different names for the same object.
     */
    @DatabaseField(columnName = MEDICATION_LINK)
    @SerializedName(LINKS)
    public MedicationLink  mLinks;
    @DatabaseField(columnName = QUANTITY)
    @SerializedName(QUANTITY)
    public String          mQuantity;
    @DatabaseField(columnName = FREQUENCY)
    @SerializedName(FREQUENCY)
    public String          mFrequency;
    @DatabaseField(columnName = TIME_STAMP)
    @SerializedName(TIME_STAMP)
    public String          mTimeStamp;
    @DatabaseField(columnName = MEDICATION_NAME)
    @SerializedName(MEDICATION_NAME)
    public String          mMedicationName;
    @DatabaseField(columnName = UNIT)
    @SerializedName(UNIT)
    public String          mUnit;
    @DatabaseField(columnName = DOSAGE)
    @SerializedName(DOSAGE)
    public String          mDosage;
    /**
     * Declares a foreign key to persons with cascading delete and update, so a person row's
     * changes carry over to that person's adherence rows; this field has no SerializedName.
     */
    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = "person_local_id")
    public long            mPersonLocalId;
    @DatabaseField(columnName = STATUS)
    @SerializedName(STATUS)
    public String          mStatus;
    @DatabaseField(columnName = PREVIOUS_STATUS)
    public String          mPreviousStatus;

    // endregion Fields

    // region Static Methods

    /**
     * Create AdherenceDataPoint for an as-needed medication
     *
     * @param medication Parent
     * @param timestamp  Timestamp to use
     * @return AdherenceDataPoint configured for the medication and ready to be posted
     */
    public static AdherenceDataPoint createAsNeededADP(Medication medication, String timestamp) {
        // The new point takes its person from the medication, links to the medication's live id,
        // is flagged as needed with status unknown, and is marked new.
        AdherenceDataPoint created = new AdherenceDataPoint(medication.getPersonLocalId());
        created.mAsDirected = true;
        created.mLinks = MedicationLink.create(medication.getId());
        created.mTimeStamp = timestamp;
        created.mMedicationName = medication.getName();
        created.setUnknown();
        created.setIsNew(true);
        return created;
    }

    // endregion Static Methods

    // region Public Methods

    public String getMedicationId() {
        // Prefers the live medication id and falls back to the deleted one, so a link that holds
        // both returns the live id; returns null when there is no link or neither id is set.
        if (mLinks == null) {
            return null;
        } else if (mLinks.mMedicationId != null) {
            return mLinks.mMedicationId;
        } else {
            return mLinks.mDeletedMedicationId;
        }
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

    public String getQuantity() {
        // Whole numbers go through StringExt.trimZeros and other values come back as stored: "2.0"
        // parses to 2.0, Math.round gives 2, they are equal, so it is trimmed, while "2.5" rounds
        // to 3 and is returned unchanged. A non-numeric string makes Float.valueOf throw
        // NumberFormatException, and null or empty is returned as is.
        if (!TextUtils.isEmpty(mQuantity)) {
            float qty = Float.valueOf(mQuantity);
            float qtyRounded = Math.round(qty);
            if (qty == qtyRounded) {
                return StringExt.trimZeros(mQuantity);
            }
        }
        return mQuantity;
    }

    public void setDeletedMedicationId(String deletedMedicationId) {
        // Creates the link on demand so a point with no link can still record a deleted id; a live
        // id already in the link stays, and getMedicationId keeps preferring it.
        if (mLinks == null) {
            mLinks = new MedicationLink();
        }
        mLinks.mDeletedMedicationId = deletedMedicationId;
    }

    public boolean isTaken() {
        // The isEmpty guard makes a null status return false instead of throwing; the comparison
        // is exact and case-sensitive.
        return (!TextUtils.isEmpty(mStatus) && mStatus.equals(Status.TAKEN));
    }

    public boolean isSkipped() {
        return (!TextUtils.isEmpty(mStatus) && mStatus.equals(Status.SKIPPED));
    }

    public boolean isUnknown() {
        return (!TextUtils.isEmpty(mStatus) && mStatus.equals(Status.UNKNOWN));
    }

    public boolean isTakenOrSkipped() {
        return isTaken() || isSkipped();
    }

    public void setTaken() {
        mStatus = Status.TAKEN;
    }

    public void setUnknown() {
        mStatus = Status.UNKNOWN;
    }

    public String serializeForPost() {
        return GsonFactory.getModelsTypeFactorySerializerWithNulls().toJson(this);
    }

    // endregion Public Methods

    // region Inherited Methods

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class fields come first, matching the Parcel constructor's call to super(in) before
        // it reads its own fields; the order after that must match the constructor line for line.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        // Written as a Serializable so a null Boolean survives the round trip.
        dest.writeSerializable(mAsDirected);
        dest.writeString(mDosage);
        dest.writeString(mFrequency);
        dest.writeString(mMedicationName);
        dest.writeString(mStatus);
        dest.writeParcelable(mLinks, flags);
        dest.writeString(mTimeStamp);
        dest.writeString(mQuantity);
        dest.writeString(mUnit);
        dest.writeString(mPreviousStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // endregion Inherited Methods

    // region Constructors

    public AdherenceDataPoint() {
        // ORM Required
    }

    public AdherenceDataPoint(long personLocalId) {
        super(0L);
        mPersonLocalId = personLocalId;
    }

    public AdherenceDataPoint(String id) {
        super(id);
    }

    public AdherenceDataPoint(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mAsDirected = (Boolean) in.readSerializable();
        mDosage = in.readString();
        mFrequency = in.readString();
        mMedicationName = in.readString();
        mStatus = in.readString();
        // writeParcelable records the link's class name and marks a null link, so reading needs
        // MedicationLink's class loader and gives back null for a missing link.
        mLinks = in.readParcelable(MedicationLink.class.getClassLoader());
        mTimeStamp = in.readString();
        mQuantity = in.readString();
        mUnit = in.readString();
        mPreviousStatus = in.readString();
    }

    // endregion Constructors

    public interface Status {

        // region Constants

        String UNKNOWN = "unknown";
        /**
         * isTaken, isSkipped and isUnknown compare against these values with exact equals, so
         * stored or received status strings must match them including case.
         */
        String TAKEN = "taken";
        String SKIPPED = "skipped";

        // endregion Constants

    }

    /**
     * Holds the medication reference of a point. Its Persister converts it to and from a JSON text
     * column with GsonFactory's cache factory, and it is parceled as two strings.
     */
    public static class MedicationLink extends BaseModel implements Parcelable {

        // region Fields

        @SerializedName(MEDICATION_LINK)
        public String mMedicationId;
        @SerializedName(DELETED_MEDICATION_ID)
        public String mDeletedMedicationId;

        public static final Parcelable.Creator<MedicationLink> CREATOR = new Parcelable.Creator<MedicationLink>() {

            @Override
            public MedicationLink createFromParcel(Parcel in) {
                return new MedicationLink(in);
            }

            @Override
            public MedicationLink[] newArray(int size) {
                return new MedicationLink[size];
            }

        };

        // endregion Fields

        // region Public Static Methods

        public static MedicationLink create() {
            return new MedicationLink();
        }

        public static MedicationLink create(String medicationId) {
            MedicationLink retVal = new MedicationLink();
            retVal.mMedicationId = medicationId;
            return retVal;
        }

        /**
         * Constructs an instance from a string representation of a medication link.
         *
         * @param value Stringified JSON representation of the medication link
         * @return MedicationLink instance represented by the string
         */
        public static MedicationLink deserialize(String value) {
            // Gson returns null for null input and the cast lets null through, so callers can get
            // null back.
            MedicationLink data = GsonFactory.getCacheFactory().fromJson(value, MedicationLink.class);
            // The parsed object is passed through Primitives.wrap(...).cast before it is
            // returned.
            return Primitives.wrap(MedicationLink.class).cast(data);
        }

        /**
         * Serializes the links object to a JSON string.
         *
         * @return String representation of the link object
         */
        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, MedicationLink.class);
        }

        // endregion Public Static Methods

        // region Inherited Methods

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The live id is written before the deleted id, and the Parcel constructor must read
            // them in that order.
            dest.writeString(mMedicationId);
            dest.writeString(mDeletedMedicationId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // endregion Inherited Methods

        // region Constructors

        public MedicationLink() {
            // no-op
        }

        public MedicationLink(Parcel in) {
            mMedicationId = in.readString();
            mDeletedMedicationId = in.readString();
        }

        // endregion Constructors

        // region Persistence

        public static class Persister extends BaseDataType {

            // region Fields

            public static final Persister sInstance = new Persister();

            // endregion Fields

            // region Constructors

            public Persister() {
                super(SqlType.LONG_STRING, new Class[]{MedicationLink.class});
            }

            // endregion Constructors

            public static Persister getSingleton() {
                // ORMLite's convention for custom persisters obtains the shared instance through a
                // static getSingleton method.
                return sInstance;
            }

            private String serialize(Object javaObject) {
                return GsonFactory.getCacheFactory().toJson(javaObject, MedicationLink.class);
            }

            // region Inherited Methods

            @Override
            public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
                // Turns the link into JSON text before it is bound as a SQL argument; this calls
                // the private helper, which takes any Object.
                return serialize(javaObject);
            }

            @Override
            public Object parseDefaultString(FieldType fieldType, String defaultStr) {
                return MedicationLink.deserialize(defaultStr);
            }

            @Override
            public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
                return MedicationLink.deserialize(stringValue);
            }

            @Override
            @SneakyThrows
            public Object resultToSqlArg(FieldType field, DatabaseResults results, int columnPos) {
                // Reads the column as a string and parses it as link JSON, so a null column value
                // comes back as null.
                return MedicationLink.deserialize(results.getString(columnPos));
            }

            // endregion Inherited Methods

        }

        // endregion Persistence

    }

}
