/*
 * Holds one medication's reminders as an ArrayList and gives the list two encodings. The nested
 * ORMLite Persister stores it as JSON text through the cache Gson in a LONG_STRING column. Parcels
 * carry it as a typed list. The Parcel constructor fills the list with MedicationReminder.CREATOR,
 * so each element goes through that class's own writeToParcel and Parcel constructor. getById
 * scans the elements in order by server id.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;

import java.util.ArrayList;
import lombok.SneakyThrows;

/**
 * The reminders of one medication, kept in the medication row as one JSON column.
 */
public class MedicationReminderList extends ArrayList<MedicationReminder> implements Parcelable {

    public static final Parcelable.Creator<MedicationReminderList> CREATOR = new Parcelable.Creator<MedicationReminderList>() {
        @Override
        public MedicationReminderList createFromParcel(Parcel in) {
            return new MedicationReminderList(in);
        }

        @Override
        public MedicationReminderList[] newArray(int size) {
            return new MedicationReminderList[size];
        }
    };

    /**
     * ORMLite persister keeping the list as JSON text (cache Gson) in one LONG_STRING column.
     */
    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{MedicationReminderList.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String data) {
            // Gson reads the MedicationReminder element type from the superclass of the list
            // class, so elements come back as reminders, not maps.
            return GsonFactory.getCacheFactory().fromJson(data, (Type) MedicationReminderList.class);
        }

        private String serialize(Object data) {
            // The whole list becomes one string, so changing a single reminder means writing the
            // full column again.
            return GsonFactory.getCacheFactory().toJson(data, MedicationReminderList.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Called when ORMLite writes the field; the value is serialized as
            // MedicationReminderList whatever its runtime class.
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        @SneakyThrows
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) {
            // @SneakyThrows lets the checked SQLException from getString pass out without a throws
            // clause.
            return deserialize(results.getString(columnPos));
        }
    }

    public MedicationReminderList() {
    }

    public MedicationReminderList(Parcel in) {
        // Fills this list itself. readTypedList depends on the count and null markers that
        // writeTypedList writes, so the two calls must stay paired.
        in.readTypedList(this, MedicationReminder.CREATOR);
    }

    /**
     * The reminder with this server id, or null.
     */
    public MedicationReminder getById(String id) {
        for (MedicationReminder reminder : this) {
            // TextUtils.equals treats two nulls as equal, so getById(null) returns the first
            // reminder that has no server id yet. With duplicate ids, the earliest one wins.
            if (TextUtils.equals(reminder.getId(), id)) {
                return reminder;
            }
        }
        // Also the result for an empty list.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(this);
    }
}
