/*
 * Holds one person's account and notification settings and converts them between three forms:
 * ORMLite rows in the "settings" table, JSON handled by Gson instances from GsonFactory, and
 * Android Parcels. Each string constant is used both as a JSON key in @SerializedName and as a
 * column name in @DatabaseField, so renaming a value changes the wire format and the schema
 * together. The record is linked to its owner through the person local id, which is set at
 * creation or through setParentLocalId. The Parcel constructor and writeToParcel must handle the
 * fields in the same order, after the base class's own data.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;

/**
 * Mapped to the "settings" table, with database access going through the SettingsDao named in the
 * annotation.
 */
@DatabaseTable(tableName = "settings", daoClass = SettingsDao.class)
public final class Settings extends BaseCachedModel
    implements Parcelable, BelovedModel {

    /**
     * Two of the constants below, SETTINGS_ROOT and SETTINGS_ATTRIBUTES, are not attached to any
     * field in this class.
     */
    public static final String ERROR_ALERT = "error_alert";

    public static final String SETTINGS_ROOT = "settings";
    public static final String PERSON_ID = "person_id";
    public static final String COHORT = "cohort";
    public static final String EMAIL = "email";
    public static final String EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL = "exclude_body_from_journal_notifications_for_all";
    public static final String HIGHEST_NOTIFICATION_SEQ_READ = "highest_notification_seq_read";
    public static final String ICS_ALL_URL = "ics_all_url";
    public static final String INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS = "include_body_in_journal_notifications";
    public static final String RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS = "receive_account_summary_notifications";
    public static final String RECEIVE_ASSIGNMENT_NOTIFICATIONS = "receive_assignment_notifications";
    public static final String RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS = "receive_journal_entry_notifications";
    /**
     * The constant's name is singular but its value is plural, and the column and JSON key use
     * that plural value.
     */
    public static final String RECEIVE_JOURNAL_COMMENT_NOTIFICATION = "receive_journal_comment_notifications";
    public static final String TIME_ZONE = "time_zone";
    public static final String TIME_ZONE_CITY = "time_zone_city";
    public static final String TRACKING_CODE = "tracking_code";
    public static final String PERIODIC_BACKGROUND_SYNC = "periodic_background_sync";
    public static final String SETTINGS_ATTRIBUTES = "settings_attributes";
    public static final String GOOGLE_API_KEY = "google_api_key";
    public static final String COMMUNITY_API_KEY = "community_api_key";
    public static final String COMMUNITY_USERNAME = "community_username";

    @SerializedName(COHORT)
    @DatabaseField(columnName = COHORT)
    public String mCohort;
    @SerializedName(ERROR_ALERT)
    @DatabaseField(columnName = ERROR_ALERT)
    public ErrorAlert mErrorAlert;
    @SerializedName(EMAIL)
    @DatabaseField(columnName = EMAIL)
    public String mEmail;
    @SerializedName(EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL)
    @DatabaseField(columnName = EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL)
    public boolean mExcludeBodyFromJournalNotificationsForAll;
    /**
     * Kept as a string rather than a number in JSON, in the column and in the parcel.
     */
    @SerializedName(HIGHEST_NOTIFICATION_SEQ_READ)
    @DatabaseField(columnName = HIGHEST_NOTIFICATION_SEQ_READ)
    public String mHighestNotificationSeqRead;
    @SerializedName(ICS_ALL_URL)
    @DatabaseField(columnName = ICS_ALL_URL)
    public String mIcsAllUrl;
    @SerializedName(INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS)
    @DatabaseField(columnName = INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS)
    public boolean mIncludeBodyInJournalNotifications;
    @SerializedName(RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS)
    public boolean mReceiveAccountSummaryNotifications;
    @SerializedName(RECEIVE_ASSIGNMENT_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_ASSIGNMENT_NOTIFICATIONS)
    public boolean mReceiveAssignmentNotifications;
    @SerializedName(RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)
    public boolean mReceiveJournalEntryNotifications;
    @SerializedName(RECEIVE_JOURNAL_COMMENT_NOTIFICATION)
    @DatabaseField(columnName = RECEIVE_JOURNAL_COMMENT_NOTIFICATION)
    public boolean mReceiveJournalCommentNotifications;
    @SerializedName(TIME_ZONE)
    @DatabaseField(columnName = TIME_ZONE)
    public String mTimeZone;
    @SerializedName(TIME_ZONE_CITY)
    @DatabaseField(columnName = TIME_ZONE_CITY)
    public String mTimeZoneCity;
    @SerializedName(TRACKING_CODE)
    @DatabaseField(columnName = TRACKING_CODE)
    public String mTrackingCode;
    /**
     * A plain int, so an object built by the no-arg constructor holds 0 until a value is set.
     */
    @SerializedName(PERIODIC_BACKGROUND_SYNC)
    @DatabaseField(columnName = PERIODIC_BACKGROUND_SYNC)
    public int mPeriodicBackgroundSync;
    @SerializedName(GOOGLE_API_KEY)
    public String mGoogleApiKey;

    /**
     * String id of the owning person, separate from the numeric local id below.
     */
    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;

    @SerializedName(COMMUNITY_API_KEY)
    @DatabaseField(columnName = COMMUNITY_API_KEY)
    public String mCommunityApiKey;

    @SerializedName(COMMUNITY_USERNAME)
    @DatabaseField(columnName = COMMUNITY_USERNAME)
    public String mCommunityUsername;

    /**
     * No-arg constructor used by create() and by ORMLite when it builds rows.
     */
    public Settings() {}

    /**
     * Passes the local id to BaseCachedModel, and this class does nothing further with it.
     */
    public Settings(String localId) {
        super(localId);
    }

    /**
     * Sets only the owner link, and every other field keeps its default.
     */
    public Settings(long personLocalId) {
        mPersonLocalId = personLocalId;
    }


    public static Settings create(long personLocalId) {
        return new Settings(personLocalId);
    }

    /**
     * Parses the JSON with the models deserializer. Primitives.wrap leaves a non-primitive class
     * unchanged, so the second line is just a checked cast to Settings. Gson returns null for null
     * or empty input, and the cast passes that null through.
     */
    public static Settings deserialize(final String settings) {
        Object deserialized_Settings = GsonFactory.getModelsFactoryDeserializer().fromJson(settings, (Type) Settings.class);
        return Primitives.wrap(Settings.class).cast(deserialized_Settings);
    }

    public static Settings create() {
        return new Settings();
    }

    /**
     * Goes through the copy constructor, so the result holds only what that constructor copies.
     */
    public static Settings create(Settings origin) {
        return new Settings(origin);
    }

    /**
     * Copies only the time zone from origin, and the owner ids, flags and all other fields keep
     * their defaults. origin must not be null.
     */
    public Settings(Settings origin) {
        mTimeZone = origin.getTimeZone();
    }

    public String getCohort() {
        return mCohort;
    }

    public String getCommunityApiKey() { return mCommunityApiKey; }

    @SuppressWarnings("unused")
    public String getEmail() {
        return mEmail;
    }

    @SuppressWarnings("unused")
    public ErrorAlert getErrorAlert() {
        return mErrorAlert;
    }

    @SuppressWarnings("unused")
    public String getGoogleApiKey() {
        return mGoogleApiKey;
    }

    @SuppressWarnings("unused")
    public String getHighestNotificationSeqRead() {
        return mHighestNotificationSeqRead;
    }

    @SuppressWarnings("unused")
    public String getIcsAllUrl() {
        return mIcsAllUrl;
    }

    /**
     * Autoboxes the int field, so the result is never null.
     */
    public Integer getPeriodicBackgroundSync() {
        return mPeriodicBackgroundSync;
    }

    public String getPersonId() {
        return mPersonId;
    }

    /**
     * Returns the owner link held in the person_local_id column.
     */
    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public String getTimeZoneCity() {
        return mTimeZoneCity;
    }

    public String getTrackingCode() {
        return mTrackingCode;
    }

    @SuppressWarnings("unused")
    public boolean isExcludeBodyFromJournalNotificationsForAll() {
        return mExcludeBodyFromJournalNotificationsForAll;
    }

    @SuppressWarnings("unused")
    public boolean isIncludeBodyInJournalNotifications() {
        return mIncludeBodyInJournalNotifications;
    }

    @SuppressWarnings("unused")
    public boolean isReceiveAccountSummaryNotifications() {
        return mReceiveAccountSummaryNotifications;
    }

    @SuppressWarnings("unused")
    public boolean isReceiveAssignmentNotifications() {
        return mReceiveAssignmentNotifications;
    }

    @SuppressWarnings("unused")
    public boolean isReceiveJournalCommentNotifications() {
        return mReceiveJournalCommentNotifications;
    }

    @SuppressWarnings("unused")
    public boolean isReceiveJournalEntryNotifications() {
        return mReceiveJournalEntryNotifications;
    }

    /**
     * Uses the cache Gson instance, while serializeForPost uses the models serializer. The two
     * strings come from separate Gson instances and need not match.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Settings.class);
    }

    /**
     * Uses the models serializer from GsonFactory, the counterpart of the models deserializer used
     * by deserialize.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this, Settings.class);
    }

    public void setCohort(String cohort) {
        mCohort = cohort;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setExcludeBodyFromJournalNotificationsForAll(final boolean mExcludeBodyFromJournalNotificationsForAll) {
        this.mExcludeBodyFromJournalNotificationsForAll = mExcludeBodyFromJournalNotificationsForAll;
    }

    public void setHighestNotificationSeqRead(String highestNotificationSeqRead) {
        mHighestNotificationSeqRead = highestNotificationSeqRead;
    }

    public void setIcsAllUrl(String icsAllUrl) {
        mIcsAllUrl = icsAllUrl;
    }

    public void setIncludeBodyInJournalNotifications(final boolean includeBodyInJournalNotifications) {
        this.mIncludeBodyInJournalNotifications = includeBodyInJournalNotifications;
    }

    /**
     * Stores the int as given, with no range check.
     */
    public void setPeriodicBackgroundSync(final int mPeriodicBackgroundSync) {
        this.mPeriodicBackgroundSync = mPeriodicBackgroundSync;
    }

    /**
     * Uses the referenced parent's local id as the person local id, which treats the parent as a
     * person row.
     */
    @Override
    public void setParentLocalId(Reference parentReference) {
        setPersonLocalId(parentReference.getLocalId());
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public void setReceiveAccountSummaryNotifications(final boolean receiveAccountSummaryNotifications) {
        this.mReceiveAccountSummaryNotifications = receiveAccountSummaryNotifications;
    }

    public void setReceiveAssignmentNotifications(final boolean receiveAssignmentNotifications) {
        this.mReceiveAssignmentNotifications = receiveAssignmentNotifications;
    }

    public void setReceiveJournalCommentNotifications(final boolean receiveJournalCommentNotifications) {
        this.mReceiveJournalCommentNotifications = receiveJournalCommentNotifications;
    }

    public void setReceiveJournalEntryNotifications(final boolean receiveJournalEntryNotifications) {
        this.mReceiveJournalEntryNotifications = receiveJournalEntryNotifications;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public void setTimeZoneCity(String timeZoneCity) {
        mTimeZoneCity = timeZoneCity;
    }

    public void setTrackingCode(String trackingCode) {
        mTrackingCode = trackingCode;
    }

    /**
     * Lets BaseCachedModel read its part first, then reads the fields in exactly the order
     * writeToParcel writes them. A change on one side must be mirrored on the other, or every
     * later field is misread. Each boolean comes back from a single byte, with any nonzero value
     * meaning true.
     */
    public Settings(Parcel parcel) {
        super(parcel);

        this.mPersonLocalId = parcel.readLong();

        this.mPersonId = parcel.readString();
        this.mCohort = parcel.readString();
        this.mEmail = parcel.readString();
        this.mExcludeBodyFromJournalNotificationsForAll = parcel.readByte() != 0;
        this.mHighestNotificationSeqRead = parcel.readString();
        this.mIcsAllUrl = parcel.readString();
        this.mIncludeBodyInJournalNotifications = parcel.readByte() != 0;
        this.mReceiveAccountSummaryNotifications = parcel.readByte() != 0;
        this.mReceiveAssignmentNotifications = parcel.readByte() != 0;
        this.mReceiveJournalEntryNotifications = parcel.readByte() != 0;
        this.mReceiveJournalCommentNotifications = parcel.readByte() != 0;
        this.mTimeZone = parcel.readString();
        this.mTimeZoneCity = parcel.readString();
        this.mTrackingCode = parcel.readString();
        this.mGoogleApiKey = parcel.readString();
        // The sync interval sits between the Google key and the two community fields in both the
        // reader and the writer.
        this.mPeriodicBackgroundSync = parcel.readInt();

        this.mCommunityApiKey = parcel.readString();
        this.mCommunityUsername = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mPersonLocalId);
        dest.writeString(this.mPersonId);
        dest.writeString(this.mCohort);
        dest.writeString(this.mEmail);
        // Each boolean is written as one byte, 1 for true and 0 for false, matching the != 0 reads
        // in the Parcel constructor.
        dest.writeByte(this.mExcludeBodyFromJournalNotificationsForAll ? (byte) 1 : (byte) 0);
        dest.writeString(this.mHighestNotificationSeqRead);
        dest.writeString(this.mIcsAllUrl);
        dest.writeByte(this.mIncludeBodyInJournalNotifications ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mReceiveAccountSummaryNotifications ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mReceiveAssignmentNotifications ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mReceiveJournalEntryNotifications ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mReceiveJournalCommentNotifications ? (byte) 1 : (byte) 0);
        dest.writeString(this.mTimeZone);
        dest.writeString(this.mTimeZoneCity);
        dest.writeString(this.mTrackingCode);
        // The Google key is parcelled even though it is not stored in the table, so it survives
        // passing between components but not a database round trip.
        dest.writeString(this.mGoogleApiKey);
        dest.writeInt(this.mPeriodicBackgroundSync);
        dest.writeString(this.mCommunityApiKey);
        dest.writeString(this.mCommunityUsername);
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    ////////////////////////////////////////////////////////////////
    /// STATIC FIELDS
    ////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<Settings> CREATOR =
            new Parcelable.Creator<Settings>() {
                // Android uses this CREATOR to rebuild Settings from a parcel, and it delegates to
                // the Parcel constructor.
                @Override
                public Settings createFromParcel(Parcel source) {
                    return new Settings(source);
                }

                @Override
                public Settings[] newArray(int size) {
                    return new Settings[size];
                }
            };
}
