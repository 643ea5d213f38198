/*
 * Holds a medication's server links: the list of its reminder ids and the id of the calendar event
 * used as its refill reminder. Gson maps both under the medication_reminders and refill_reminder
 * keys. The nested Persister stores the whole object as JSON text in one column, and the Parcel
 * methods copy the same two fields. getIds, addReminderId and removeReminderId treat a missing
 * list as empty.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

/**
 * The links object of a medication on the server: the ids of its reminders and the id of the
 * calendar event that is its refill reminder. Stored in the medication row as one JSON column.
 */
public class MedicationLinks extends BaseModel implements Parcelable {

    /**
     * JSON keys of the two links, reused in the SerializedName annotations below.
     */
    public static final String MEDICATION_REMINDERS = "medication_reminders";
    public static final String REFILL_REMINDER = "refill_reminder";

    /**
     * Starts empty, but JSON holding null for the key or a parcel of a null list can leave it
     * null; getIds replaces that.
     */
    @SerializedName(MEDICATION_REMINDERS)
    public List<String> mIds = new ArrayList<String>();

    @SerializedName(REFILL_REMINDER)
    public String mRefillReminderCalenderEventId;

    public MedicationLinks() {
    }

    /**
     * Never null; a payload without the reminders array reads as no reminders.
     */
    public List<String> getIds() {
        if (mIds == null) {
            mIds = new ArrayList<String>();
        }
        return mIds;
    }

    public String getRefillReminderId() {
        return mRefillReminderCalenderEventId;
    }

    public boolean haveRemindersLink() {
        // True as soon as one reminder id is present.
        return !getIds().isEmpty();
    }

    public boolean haveRefillReminderLink() {
        // An empty string counts as no link, the same as null.
        return !TextUtils.isEmpty(mRefillReminderCalenderEventId);
    }

    /**
     * Adds the id once; a null or empty id is ignored.
     */
    public void addReminderId(String id) {
        // Example: adding a, then a again, then an empty id leaves the list as just a; contains
        // uses equals, so ids are compared by text.
        if (!TextUtils.isEmpty(id) && !getIds().contains(id)) {
            getIds().add(id);
        }
    }

    public void removeReminderId(String id) {
        // Removes only the first matching id and does nothing when the id is absent.
        getIds().remove(id);
    }

    /**
     * ORMLite persister keeping the links as JSON text (cache Gson) in one LONG_STRING column.
     */
    public static class Persister extends BaseDataType {

        /**
         * Shared instance that ORMLite obtains through getSingleton when the persister is named on
         * a field.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // LONG_STRING column type, for MedicationLinks values only.
            super(SqlType.LONG_STRING, new Class[]{MedicationLinks.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String data) {
            // The cast picks Gson's fromJson overload taking a Type.
            return GsonFactory.getCacheFactory().fromJson(data, (Type) MedicationLinks.class);
        }

        private String serialize(Object data) {
            return GsonFactory.getCacheFactory().toJson(data, MedicationLinks.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Writes the links as cache JSON text into the column.
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A default value given for the column is read as the same JSON.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        @SneakyThrows
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) {
            // Reads the column text and parses it; @SneakyThrows lets the SQLException from
            // getString pass without being declared.
            return deserialize(results.getString(columnPos));
        }
    }

    public static final Parcelable.Creator<MedicationLinks> CREATOR = new Parcelable.Creator<MedicationLinks>() {
        @Override
        public MedicationLinks createFromParcel(Parcel in) {
            return new MedicationLinks(in);
        }

        @Override
        public MedicationLinks[] newArray(int size) {
            return new MedicationLinks[size];
        }
    };

    public MedicationLinks(Parcel in) {
        // Reads in writeToParcel's order: the ids list first, then the refill reminder id.
        mIds = in.createStringArrayList();
        mRefillReminderCalenderEventId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(mIds);
        out.writeString(mRefillReminderCalenderEventId);
    }
}
