/*
 * Holds one person's medical and identity record in three forms: an ORMLite row in the dossiers
 * table, a Gson JSON string from serialize, and an Android Parcel. Each stored field uses the same
 * constant for its column name and its JSON key. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, after the base class's own data. Server validation errors
 * for the birth date are read back from the base class's REST status.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = DossierDao.class, tableName = "dossiers")
public class Dossier extends BaseCachedModel implements Parcelable, BelovedModel, Cloneable {

    /**
     * Rebuilds a Dossier through the Parcel constructor; newArray only allocates an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<Dossier> CREATOR = new Parcelable.Creator<Dossier>() {
        @Override
        public Dossier createFromParcel(Parcel source) {
            return new Dossier(source);
        }

        @Override
        public Dossier[] newArray(int size) {
            return new Dossier[size];
        }

    };
    // Constants
    public static final String GENDER_CODE_FEMALE = "f";
    public static final String GENDER_CODE_MALE = "m";
    public static final String GENDER_CODE_SURPRISE = "u";
    public static final int MIN_ALLOWED_AGE = 14;
    /**
     * Pattern of the birth date string exchanged with the server: a four-digit year, a two-digit
     * month and a two-digit day, separated by hyphens.
     */
    public static final String SERVER_BIRTHDATE_FORMAT = "yyyy-MM-dd";
    // Database Column Names
    public static final String PERSON_ID = "person_id";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String BLOOD_TYPE = "blood_type";
    public static final String BORN_ON = "born_on";
    public static final String SSN = "ssn";
    public static final String CONDITIONS = "conditions";
    public static final String ALLERGIES = "allergies";
    public static final String FAITH = "faith";
    public static final String GENDER = "gender";

    // JSON OUTPUT names
    public static final String DOSSIER_ROOT = "contact";
    public static final String DOSSIER_ATTRIBUTES = "dossier_attributes";
    // ERROR BUNDLE
    public static final String ERROR_DOSSIER_BORN_ON = "dossier.born_on";
    // Database Parceled Fields
    @SerializedName("person_local_id")
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    /**
     * Server id of the owning person, kept alongside the local link mPersonLocalId.
     */
    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;
    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;
    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;
    @SerializedName(BLOOD_TYPE)
    @DatabaseField(columnName = BLOOD_TYPE)
    public String mBloodType;
    /**
     * Stored under the born_on column and JSON key, so server JSON fills this field despite its
     * Java name; setBirthDate and setBornOn both write it.
     */
    @SerializedName(BORN_ON)
    @DatabaseField(columnName = BORN_ON)
    public String mBirthDate;
    @SerializedName(SSN)
    @DatabaseField(columnName = SSN)
    public String mSsn;
    @SerializedName(CONDITIONS)
    @DatabaseField(columnName = CONDITIONS)
    public String mConditions;
    @SerializedName(ALLERGIES)
    @DatabaseField(columnName = ALLERGIES)
    public String mAllergies;
    @SerializedName(FAITH)
    @DatabaseField(columnName = FAITH)
    public String mFaith;
    @SerializedName(GENDER)
    @DatabaseField(columnName = GENDER)
    public String mGender;

    public Dossier() {} // Required for ORMLITE

    /**
     * Binds the new dossier to a person row by local id; the person_local_id column is declared as
     * a foreign key to persons(_id) with cascading delete and update.
     */
    public Dossier(long personLocalId) {
        this.mPersonLocalId = personLocalId;
    }

    /**
     * Passes the id to the base class's String constructor and leaves mPersonLocalId at 0 until
     * setPersonLocalId or setParentLocalId runs.
     */
    public Dossier(String id) {
        super(id);
    }

    /**
     * Shorthand for create(0), giving a dossier whose mPersonLocalId is 0.
     */
    public static Dossier create() {
        return create(0);
    }

    public static Dossier create(long personLocalId) {
        return new Dossier(personLocalId);
    }

    public static Dossier create(String id) {
        return new Dossier(id);
    }

    /**
     * Reads the base class's data first, then the eleven fields in writeToParcel's order;
     * reordering only one side shifts every later value into the wrong field.
     */
    public Dossier(Parcel parcel) {
        super(parcel);
        mPersonLocalId = parcel.readLong();
        mPersonId = parcel.readString();
        mCreatedAt = parcel.readString();
        mUpdatedAt = parcel.readString();
        mBloodType = parcel.readString();
        mBirthDate = parcel.readString();
        mSsn = parcel.readString();
        mConditions = parcel.readString();
        mAllergies = parcel.readString();
        mFaith = parcel.readString();
        mGender = parcel.readString();
    }

    /**
     * Returns the base class's clone result, or null if CloneNotSupportedException is thrown, so
     * callers cast to Dossier and check for null.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            return object;
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAllergies() {
        return mAllergies;
    }

    public String getBirthDateStr() {
        return mBirthDate;
    }

    /**
     * Looks up the server's message for the born_on field in the REST status error map; returns
     * null when no REST status is set or the map has no such key.
     */
    public String getBirthdateError() {
        return getRestStatus() != null ? getRestStatus().getErrorsMap().get(ERROR_DOSSIER_BORN_ON) : null;
    }

    public String getBloodType() {
        return mBloodType;
    }

    public String getConditions() {
        return mConditions;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getFaith() {
        return mFaith;
    }

    public String getGender() {
        return mGender;
    }

    public String getPersonId() {
        return mPersonId;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public String getSsn() {
        return mSsn;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * True only when getBirthdateError yields a non-null, non-empty message.
     */
    public boolean hasBirthDateError() {
        return !TextUtils.isEmpty(getBirthdateError());
    }

    /**
     * Writes the Gson-visible fields through the cache Gson instance, under their SerializedName
     * keys such as born_on.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Dossier.class);
    }

    public void setAllergies(String allergies) {
        this.mAllergies = allergies;
    }

    /**
     * Same effect as setBornOn, but returns the stored value so the call can sit inside an
     * expression.
     */
    public String setBirthDate(String birthDate) {
        this.mBirthDate = birthDate;
        return birthDate;
    }

    public void setBloodType(String bloodType) {
        this.mBloodType = bloodType;
    }

    public void setBornOn(String bornOn) {
        this.mBirthDate = bornOn;
    }

    public void setConditions(String conditions) {
        this.mConditions = conditions;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setFaith(String faith) {
        this.mFaith = faith;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    /**
     * Takes the local id from the parent reference, the same as calling setPersonLocalId with it.
     */
    @Override
    public void setParentLocalId(Reference parentRef) {
        mPersonLocalId = parentRef.getLocalId();
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        this.mPersonLocalId = personLocalId;
    }

    public void setSsn(String ssn) {
        this.mSsn = ssn;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    /**
     * Prints the person server id and descriptive fields; mSsn and mPersonLocalId are left out.
     */
    @Override
    public String toString() {
        return String.format("Dossier [mPersonServerId=%s, mCreatedAt=%s, mUpdatedAt=%s, mBloodType=%s, mBirthDate=%s, "
            + "mConditions=%s, mAllergies=%s, mFaith=%s, mGender=%s]\n", mPersonId,
            mCreatedAt, mUpdatedAt, mBloodType, mBirthDate, mConditions, mAllergies, mFaith, mGender);
    }

    /**
     * Writes the base class first, then each field in the Parcel constructor's read order; null
     * strings are allowed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mBloodType);
        dest.writeString(mBirthDate);
        dest.writeString(mSsn);
        dest.writeString(mConditions);
        dest.writeString(mAllergies);
        dest.writeString(mFaith);
        dest.writeString(mGender);
    }
}
