/*
 * Holds one tracker reminder of a person as an ORMLite row in sample_reminders, as JSON and as a
 * Parcel. The cache Gson writes and reads the fields through serialize and deserialize.
 * serializeForPost sends the same fields through the models serializer. writeToParcel and the
 * Parcel constructor carry them between Android components in one fixed order. The person link is
 * the local row id, and create, setPersonLocalId and setParentLocalId all write that same field.
 * SettingsList keeps the per-reminder on/off switches as JSON text, apart from the rows.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

/**
 * A reminder to record a sample of one tracker type for a person.
 */
@DatabaseTable(tableName = "sample_reminders", daoClass = SampleReminderDao.class)
public class SampleReminder extends BaseCachedModel implements Parcelable, Reminder, BelovedModel {

    /**
     * The recurrence rule, e.g. FREQ=DAILY; empty for a reminder that fires once.
     */
    @SerializedName("rrule")
    @DatabaseField(columnName = "rrule")
    public String mRRule;
    /**
     * Time of day, HH:mm.
     */
    @SerializedName("remind_at")
    @DatabaseField(columnName = "remind_at")
    public String mRemindAt;
    @SerializedName("starts_at")
    @DatabaseField(columnName = "starts_at")
    public String mStartsAt;
    /**
     * Local row id of the owning person. The column is declared as a foreign key to persons(_id)
     * with on delete cascade and on update cascade.
     */
    @DatabaseField(columnName = "person_local_id", columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;
    /**
     * The sample type (tracker) the reminder is for.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    public String mType;

    public SampleReminder() {
        super();
    }

    public SampleReminder(String storeId) {
        super(storeId);
    }

    /**
     * Fully qualified name of this class, computed once when the class loads.
     */
    public static final String CLAZZ = SampleReminder.class.getCanonicalName();

    /**
     * Builds an unsaved reminder tied only to a person row; every String field stays null until
     * the caller sets it.
     */
    public static SampleReminder create(long personLocalId) {
        SampleReminder reminder = new SampleReminder();
        reminder.mPersonLocalId = personLocalId;
        return reminder;
    }

    /**
     * Reads back text produced by serialize, since both go through the same cache Gson.
     */
    public static SampleReminder deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, SampleReminder.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, SampleReminder.class);
    }

    /**
     * Goes through the reminder serializer registered in GsonFactory.
     */
    public String serializeForPost() {
        // Uses a different Gson instance from serialize, so the posted JSON need not match the
        // cached text.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    @Override
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Writes the same field as setPersonLocalId and keeps only the local id of the reference.
        mPersonLocalId = reference.getLocalId();
    }

    /**
     * Nothing extra is stored with the alarm of this reminder.
     */
    @Override
    public String getExtra() {
        return null;
    }

    /**
     * Per-reminder on/off switches kept in the settings preferences, keyed by reminder id, as
     * JSON text.
     */
    public static class SettingsList extends HashMap<String, Boolean> {

        public static SettingsList create() {
            return new SettingsList();
        }

        /**
         * The JSON text of an empty list.
         */
        public static String createEmpty() {
            // Serializes a new empty map, which deserialize turns back into an empty list rather
            // than null.
            return create().serialize();
        }

        /**
         * Null for null or empty text.
         */
        public static SettingsList deserialize(String json) {
            // TextUtils.isEmpty treats null and "" alike, so a missing preference and an empty one
            // both give null.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return GsonFactory.getCacheFactory().fromJson(json, SettingsList.class);
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, SettingsList.class);
        }
    }

    public String getRRule() {
        return mRRule;
    }

    public void setRRule(String rRule) {
        mRRule = rRule;
    }

    public String getRemindAt() {
        return mRemindAt;
    }

    public void setRemindAt(String remindAt) {
        mRemindAt = remindAt;
    }

    public String getStartsAt() {
        return mStartsAt;
    }

    public void setStartsAt(String startsAt) {
        mStartsAt = startsAt;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Android rebuilds reminders through this static CREATOR, which hands the parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SampleReminder> CREATOR = new Parcelable.Creator<SampleReminder>() {
        @Override
        public SampleReminder createFromParcel(Parcel in) {
            return new SampleReminder(in);
        }

        @Override
        public SampleReminder[] newArray(int size) {
            return new SampleReminder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields after the parent state must stay in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parent state goes first because the Parcel constructor calls super(in) before reading
        // these fields.
        super.writeToParcel(out, flags);
        out.writeString(mRRule);
        out.writeString(mRemindAt);
        out.writeString(mStartsAt);
        // This is the only non-String field; it is written as a long and read back with readLong
        // at the same position.
        out.writeLong(mPersonLocalId);
        out.writeString(mCreatedAt);
        out.writeString(mType);
    }

    public SampleReminder(Parcel in) {
        // super(in) must consume exactly what super.writeToParcel wrote, or every field below is
        // read from the wrong offset.
        super(in);
        mRRule = in.readString();
        mRemindAt = in.readString();
        mStartsAt = in.readString();
        mPersonLocalId = in.readLong();
        mCreatedAt = in.readString();
        mType = in.readString();
    }
}
