/*
 * Holds one caregiver's per-person settings: display colour, relationship label and ten
 * notification opt-in flags. The same object is mapped three ways: ORMLite columns through
 * @DatabaseField, JSON keys through @SerializedName, and an Android Parcel through writeToParcel
 * and the Parcel constructor. It is tied to a local person row through mPersonLocalId, which is
 * set by the constructor, by setPersonLocalId or by setParentLocalId. The superclass state is
 * written to and read from the Parcel before any field declared here.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CareGiverSettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite table "caregiver_settings", with queries handled by CareGiverSettingsDao. Each persisted
 * field uses one of the constants below as both its column name and its JSON key, so renaming a
 * constant changes the stored schema and the wire format together.
 */
@DatabaseTable(tableName = CareGiverSettings.CAREGIVER_SETTINGS_ROOT, daoClass = CareGiverSettingsDao.class)
public class CareGiverSettings extends BaseCachedModel implements BelovedModel, Parcelable {

    public static final String CAREGIVER_SETTINGS_ROOT = "caregiver_settings";
    public static final String CAREGIVER_SETTINGS_ATTRIBUTES = "caregiver_settings_attributes";

    public static final String PERSON_ID = "person_id";
    public static final String COLOR = "color";
    public static final String RELATIONSHIP = "relationship";
    public static final String RECEIVE_CAREGIVER_SUMMARY_EMAILS = "receive_caregiver_summary_emails";
    public static final String RECEIVE_EMAIL_CALENDAR_REMINDERS = "receive_email_calendar_reminders";
    public static final String RECEIVE_EMAIL_TODO_REMINDERS = "receive_email_todo_reminders";
    public static final String RECEIVE_PUSH_NOTIFICATION_ACHIEVEMENTS = "receive_push_notification_achievements";
    public static final String RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS = "receive_push_notification_calendar_reminders";
    public static final String RECEIVE_PUSH_NOTIFICATION_JOURNAL = "receive_push_notification_journal";
    public static final String RECEIVE_PUSH_NOTIFICATION_MEDICATION_REMINDERS = "receive_push_notification_medication_reminders";
    public static final String RECEIVE_PUSH_NOTIFICATION_OTHER = "receive_push_notification_other";
    public static final String RECEIVE_PUSH_NOTIFICATION_TODO_REMINDERS = "receive_push_notification_todo_reminders";
    public static final String RECEIVE_PUSH_NOTIFICATION_TRACKER_REMINDERS = "receive_push_notification_tracker_reminders";

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = "person_local_id")
    public long mPersonLocalId;

    @SerializedName(COLOR)
    @DatabaseField(columnName = COLOR)
    public int mColor;

    @SerializedName(RELATIONSHIP)
    @DatabaseField(columnName = RELATIONSHIP)
    public String mRelationship;


    @SerializedName(RECEIVE_CAREGIVER_SUMMARY_EMAILS)
    @DatabaseField(columnName = RECEIVE_CAREGIVER_SUMMARY_EMAILS)
    public boolean mReceiveCaregiverSummaryEmails;

    @SerializedName(RECEIVE_EMAIL_CALENDAR_REMINDERS)
    @DatabaseField(columnName = RECEIVE_EMAIL_CALENDAR_REMINDERS)
    public boolean mReceiveEmailCalendarReminders;

    @SerializedName(RECEIVE_EMAIL_TODO_REMINDERS)
    @DatabaseField(columnName = RECEIVE_EMAIL_TODO_REMINDERS)
    public boolean mReceiveEmailTodoReminders;

    @SerializedName(RECEIVE_PUSH_NOTIFICATION_ACHIEVEMENTS)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_ACHIEVEMENTS)
    public boolean mReceivePushNotificationAchievements;

    @SerializedName(RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS)
    public boolean mReceivePushNotificationCalendarReminders;

    @SerializedName(RECEIVE_PUSH_NOTIFICATION_JOURNAL)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_JOURNAL)
    public boolean mReceivePushNotificationJournal;

    @SerializedName(RECEIVE_PUSH_NOTIFICATION_MEDICATION_REMINDERS)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_MEDICATION_REMINDERS)
    public boolean mReceivePushNotificationMedicationReminders;

    @SerializedName(RECEIVE_PUSH_NOTIFICATION_OTHER)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_OTHER)
    public boolean mReceivePushNotificationOther;

    @SerializedName(RECEIVE_PUSH_NOTIFICATION_TODO_REMINDERS)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_TODO_REMINDERS)
    public boolean mReceivePushNotificationTodoReminders;

    @SerializedName(RECEIVE_PUSH_NOTIFICATION_TRACKER_REMINDERS)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_TRACKER_REMINDERS)
    public boolean mReceivePushNotificationTrackerReminders;

    /**
     * Needed for ORMLite and Gson, which build instances reflectively before filling fields.
     */
    public CareGiverSettings() {
        super();
    }

    public CareGiverSettings(String storeId) {
        super(storeId);
    }

    /**
     * Leaves the superclass in its default state and only links the settings to a local person
     * row.
     */
    public CareGiverSettings(long personLocalId) {
        super();
        mPersonLocalId = personLocalId;
    }

    public static CareGiverSettings create() {
        // Uses 0 as the person local id, meaning no person row is linked until setPersonLocalId or
        // setParentLocalId runs.
        return new CareGiverSettings(0L);
    }

    public static CareGiverSettings create(long personLocalId) {
        return new CareGiverSettings(personLocalId);
    }

    /**
     * Passes the store id to the BaseCachedModel constructor, unlike the long overload, which only
     * sets mPersonLocalId.
     */
    public static CareGiverSettings create(String storeId) {
        return new CareGiverSettings(storeId);
    }

    /**
     * Uses the cache Gson instance, the same one serialize uses, so the two round-trip each other.
     */
    public static CareGiverSettings deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, CareGiverSettings.class);
    }

    /**
     * Returns the same value as getMaskedColor.
     */
    public int getAndroidColor() {
        // Android need alpha in front, so these require a mask of ff.
        return getMaskedColor();
    }

    public int getColor() {
        return mColor;
    }

    public int getMaskedColor() {
        // Forces the top (alpha) byte to 0xFF and keeps the RGB bits; for example 0x3366CC becomes
        // 0xFF3366CC. A value that already has a high byte, such as 0x80112233, also becomes
        // 0xFF112233.
        return mColor | 0xFF000000;
    }

    public String getPersonId() {
        return mPersonId;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public String getRelationship() {
        return mRelationship;
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, CareGiverSettings.class);
    }

    public String serializeForPost() {
        // Uses a separate Gson instance from serialize, so the JSON sent to the server can differ
        // from the cached form.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Copies only the referenced local id into mPersonLocalId; the remote mPersonId is left
        // unchanged.
        mPersonLocalId = reference.getLocalId();
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public void setRelationship(String relationship) {
        // Lower-cases non-null input using the default locale, so "Spouse" is stored as "spouse";
        // null is stored as null.
        if (relationship != null) {
            relationship = relationship.toLowerCase();
        }
        mRelationship = relationship;
    }

    public static final Parcelable.Creator<CareGiverSettings> CREATOR = new Parcelable.Creator<CareGiverSettings>() {
        @Override
        public CareGiverSettings createFromParcel(Parcel in) {
            return new CareGiverSettings(in);
        }

        @Override
        public CareGiverSettings[] newArray(int size) {
            return new CareGiverSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass fields come first, then these fields in a fixed order. The Parcel constructor
        // must read the same types in the same order, or every later value shifts.
        super.writeToParcel(out, flags);
        out.writeLong(mPersonLocalId);
        out.writeString(mPersonId);
        out.writeInt(mColor);
        // Each boolean is written as one byte, 1 or 0; the constructor treats any nonzero byte as
        // true.
        out.writeByte((byte) (mReceiveCaregiverSummaryEmails ? 1 : 0));
        out.writeByte((byte) (mReceiveEmailCalendarReminders ? 1 : 0));
        out.writeByte((byte) (mReceiveEmailTodoReminders ? 1 : 0));
        out.writeByte((byte) (mReceivePushNotificationAchievements ? 1 : 0));
        out.writeByte((byte) (mReceivePushNotificationCalendarReminders ? 1 : 0));
        out.writeByte((byte) (mReceivePushNotificationJournal ? 1 : 0));
        out.writeByte((byte) (mReceivePushNotificationMedicationReminders ? 1 : 0));
        out.writeByte((byte) (mReceivePushNotificationOther ? 1 : 0));
        out.writeByte((byte) (mReceivePushNotificationTodoReminders ? 1 : 0));
        out.writeByte((byte) (mReceivePushNotificationTrackerReminders ? 1 : 0));
        out.writeString(mRelationship);
    }

    public CareGiverSettings(Parcel in) {
        // Reads in exactly the order writeToParcel wrote: the superclass part, then id, person id,
        // colour, the ten flags, and relationship last.
        super(in);

        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mColor = in.readInt();
        mReceiveCaregiverSummaryEmails = in.readByte() != 0;
        mReceiveEmailCalendarReminders = in.readByte() != 0;
        mReceiveEmailTodoReminders = in.readByte() != 0;
        mReceivePushNotificationAchievements = in.readByte() != 0;
        mReceivePushNotificationCalendarReminders = in.readByte() != 0;
        mReceivePushNotificationJournal = in.readByte() != 0;
        mReceivePushNotificationMedicationReminders = in.readByte() != 0;
        mReceivePushNotificationOther = in.readByte() != 0;
        mReceivePushNotificationTodoReminders = in.readByte() != 0;
        mReceivePushNotificationTrackerReminders = in.readByte() != 0;
        mRelationship = in.readString();
    }
}
