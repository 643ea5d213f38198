/*
 * Represents a person, either a beloved or the caregiver, as one row of the ORMLite "persons"
 * table, as Gson JSON for the local cache and for server posts, and as a Parcelable passed between
 * Android components. Only fields marked @DatabaseField become columns; contact, dossier, both
 * settings objects, helpers and field changes have no column. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them, after the base class has handled its own
 * part. The everyone sentinel id marks a dummy person standing for all people.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.factory.serializer.PersonSerializer;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Model for Person of a beloved or for the caregiver itself.
 */
@DatabaseTable(daoClass = PersonDao.class, tableName = "persons")
public class Person extends BaseCachedModel implements Parcelable {

    /**
     * Shared key strings; several of them name the ORMLite columns declared below, and some also
     * serve as Gson keys.
     */
    public static final String BELOVEDS_ROOT = "beloveds";

    public static final String BELOVED_ROOT = "beloved";

    public static final String CAN_DELETE = "can_delete";

    public static final String COHORT = "cohort";

    public static final String CONTACT = "contact";

    public static final String DOSSIER = "dossier";

    public static final String HELPER_IDS = "helper_ids";

    public static final String ICS_URL = "ics_url";

    public static final String IS_BELOVED = "is_beloved";

    public static final String IS_PATIENT = "is_patient";

    public static final String LINKS = "links";

    public static final String MODULE_SETTINGS = "module_settings";

    public static final String MYSELF_ROOT = "myself";

    public static final String OWN_GUESTBOOK = "own_guestbook";

    public static final String PERSON_ROOT = "person";

    @SerializedName("can_delete")
    @DatabaseField(columnName = CAN_DELETE)
    public boolean mCanDelete;

    @SerializedName("cohort")
    @DatabaseField(columnName = COHORT)
    public String mCohort;

    public Contact mContact;

    public Dossier mDossier;

    /**
     * The JSON key cares_for_self differs from the column name is_beloved, so the same flag is
     * read from the server under one name and stored locally under another; a row with no value
     * defaults to 0, which reads as false.
     */
    @SerializedName("cares_for_self")
    @DatabaseField(columnName = IS_BELOVED, defaultValue = "0")
    public boolean mIsBeloved;

    @SerializedName(IS_PATIENT)
    @DatabaseField(columnName = IS_PATIENT)
    public boolean mIsPatient;

    /**
     * Stored in its own column but not written to the parcel, so a person rebuilt from a parcel
     * has null links until getLinks replaces them with an empty object.
     */
    @SerializedName(LINKS)
    @DatabaseField(columnName = LINKS)
    public BelovedLinks mLinks;

    public CareGiverSettings mCareGiverSettings;

    public Settings mSettings;

    /**
     * Sent and received as helper_ids in JSON and carried through the parcel, but not a table
     * column.
     */
    @SerializedName(HELPER_IDS)
    public List<String> mHelpers;

    @DatabaseField(columnName = OWN_GUESTBOOK)
    public boolean mOwnGuestbook;

    @SerializedName(ICS_URL)
    @DatabaseField(columnName = ICS_URL)
    public String mIcsUrl;

    @SerializedName(MODULE_SETTINGS)
    @DatabaseField(columnName = MODULE_SETTINGS)
    public ModuleSettings mModuleSettings;

    /**
     * Neither a column nor part of the parcel.
     */
    public PersonFieldChanges mPersonFieldChanges;

    // ***************************************
    // Static methods
    // ***************************************

    public static Person create() {
        return new Person();
    }

    public static Person create(String serverId) {
        return new Person(serverId);
    }

    /**
     * Builds a dummy person whose local id is EVERYONE_ID (-1), for places where one person id has
     * to mean everyone; isEveryone recognises that id.
     */
    public static Person createEveryonePerson() {
        Person everyoneDummyPerson = Person.create();
        everyoneDummyPerson.setLocalId(EVERYONE_ID);
        return everyoneDummyPerson;
    }

    /**
     * Uses the same cache Gson as serialize, so field names match in both directions.
     */
    public static Person deserialize(String data) {
        return GsonFactory.getCacheFactory().fromJson(data, Person.class);
    }

    /**
     * Returns false for a null or empty id; otherwise it parses the id as an int, so "-1" gives
     * true, "42" gives false, and a non-numeric or out-of-int-range string throws
     * NumberFormatException.
     */
    public static boolean isEveryone(String personId) {
        boolean result = false;
        if (!TextUtils.isEmpty(personId)) {
            long id = Integer.valueOf(personId);
            result = id == EVERYONE_ID;
        }
        return result;
    }

    // ***************************************
    // Public methods
    // ***************************************

    public boolean canDelete() {
        return mCanDelete;
    }

    public CareGiverSettings getCareGiverSettings() {
        return mCareGiverSettings;
    }

    public String getCohort() {
        return mCohort;
    }

    public Contact getContact() {
        return mContact;
    }

    public Dossier getDossier() {
        return mDossier;
    }

    public PersonFieldChanges getFieldChanges() {
        return mPersonFieldChanges;
    }

    public List<String> getHelpers() {
        return mHelpers;
    }

    /**
     * Return the ICS url of the user.
     */
    public String getIcsUrl() {
        return mIcsUrl;
    }

    /**
     * Creates and keeps an empty BelovedLinks on the first call, so callers never get null and
     * their edits land in this person's own instance.
     */
    public BelovedLinks getLinks() {
        if (mLinks == null) {
            mLinks = new BelovedLinks();
        }
        return mLinks;
    }

    public ModuleSettings getModuleSettings() {
        return mModuleSettings;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public boolean isBeloved() {
        return mIsBeloved;
    }

    public boolean isOwnGuestbook() {
        return mOwnGuestbook;
    }

    public boolean isPatient() {
        return mIsPatient;
    }

    /**
     * A person is a top-level record, so the parent reference is ignored; Sample, by contrast,
     * stores the reference's id as its person id.
     */
    @Override
    public void setParentLocalId(Reference parentRef) {
        // Person has no parent
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Person.class);
    }

    /**
     * Both post forms go through PersonSerializer; this one passes true as the first argument and
     * serializePersonForPost passes false, so for the same person the two bodies differ by that
     * flag alone.
     */
    public String serializeBelovedForPost() {
        return PersonSerializer.getJsonObject(true, this).toString();
    }

    public String serializePersonForPost() {
        return PersonSerializer.getJsonObject(false, this).toString();
    }

    public void setCanDelete(boolean canDelete) {
        mCanDelete = canDelete;
    }

    public void setCareGiverSettings(CareGiverSettings caregiverSettings) {
        mCareGiverSettings = caregiverSettings;
    }

    public void setCohort(String cohort) {
        mCohort = cohort;
    }

    public void setContact(Contact contact) {
        mContact = contact;
    }

    public void setDossier(Dossier dossier) {
        mDossier = dossier;
    }

    public void setFieldChanges(PersonFieldChanges personFieldChanges) {
        mPersonFieldChanges = personFieldChanges;
    }

    public void setIcsUrl(String icsUrl) {
        mIcsUrl = icsUrl;
    }

    public void setIsBeloved(boolean isBeloved) {
        mIsBeloved = isBeloved;
    }

    public void setIsPatient(boolean isPatient) {
        mIsPatient = isPatient;
    }

    public void setLinks(BelovedLinks links) {
        mLinks = links;
    }

    public void setModuleSettings(ModuleSettings moduleSettings) {
        mModuleSettings = moduleSettings;
    }

    public void setOwnGuestbook(boolean isOwnGuestbook) {
        mOwnGuestbook = isOwnGuestbook;
    }

    public void setSettings(Settings settings) {
        mSettings = settings;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Person [mIsBeloved=");
        builder.append(mIsBeloved);
        builder.append(", mContact=");
        builder.append(mContact);
        builder.append(", mDossier=");
        builder.append(mDossier);
        builder.append(", mCaregiverSettings=");
        builder.append(mCareGiverSettings);
        builder.append(", mSettings=");
        builder.append(mSettings);
        // Prints the base class id mId under the label mPersonId.
        builder.append(", mPersonId=");
        builder.append(mId);
        builder.append("]\n");
        return builder.toString();
    }

    // ***************************************
    // Members
    // ***************************************

    public static final long EVERYONE_ID = -1;

    // ***************************************
    // Constructors
    // ***************************************

    public Person() {
    }

    public Person(boolean beloved) {
        // Starts with local id 0 and the base class's INVALID_SERVER_ID, is not dirty and has no
        // version.
        this(0L, INVALID_SERVER_ID, beloved, false, null);
    }

    @SuppressWarnings("boolean-param")
    public Person(long localId, String serverId, boolean beloved, boolean isDirty, String version) {
        // Passes the dirty flag and the version through, with the other three base flags fixed to
        // false.
        super(localId, serverId, isDirty, false, false, false, version);
        mIsBeloved = beloved;
    }

    public Person(long localId) {
        super(localId);
    }

    public Person(String serverId) {
        super(serverId);
    }

    /**
     * Delegates with local id 0, not beloved and not dirty.
     */
    public Person(String serverId, String version) {
        this(0L, serverId, false, false, version);
    }

    public Person(String serverId, boolean isBeloved) {
        this(0L, serverId, isBeloved, false, null);
    }

    public Person(long localId, String serverId) {
        this(localId, serverId, false, false, null);
    }

    // ***************************************
    // Parcelable implementation
    // ***************************************

    public Person(Parcel in) {
        // Base fields come first, as in writeToParcel; each boolean is a single byte, and any
        // nonzero value reads as true.
        super(in);
        mIsBeloved = in.readByte() != 0;
        mCanDelete = in.readByte() != 0;
        mModuleSettings = in.readParcelable(ModuleSettings.class.getClassLoader());
        mCohort = in.readString();
        mIcsUrl = in.readString();
        mOwnGuestbook = in.readByte() != 0;
        mHelpers = in.createStringArrayList();
        mIsPatient = in.readByte() != 0;
        mContact = in.readParcelable(Contact.class.getClassLoader());
        mDossier = in.readParcelable(Dossier.class.getClassLoader());
        mCareGiverSettings = in.readParcelable(CareGiverSettings.class.getClassLoader());
        mSettings = in.readParcelable(Settings.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of Person(Parcel); adding or moving a field here
        // needs the same change there, or every later field is read from the wrong bytes. Links
        // and field changes are not written.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mIsBeloved ? 1 : 0));
        dest.writeByte((byte) (mCanDelete ? 1 : 0));
        dest.writeParcelable(mModuleSettings, flags);
        dest.writeString(mCohort);
        dest.writeString(mIcsUrl);
        dest.writeByte((byte) (mOwnGuestbook ? 1 : 0));
        dest.writeStringList(mHelpers);
        dest.writeByte((byte) (mIsPatient ? 1 : 0));
        dest.writeParcelable(mContact, flags);
        dest.writeParcelable(mDossier, flags);
        dest.writeParcelable(mCareGiverSettings, flags);
        dest.writeParcelable(mSettings, flags);
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {

        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
