/*
 * Holds the one link of a calendar event and moves it between three forms: JSON text through the
 * cache Gson, a database column through Persister, and a Parcel through CREATOR and writeToParcel.
 * ORMLite calls Persister for an event field declared with it. Persister serializes on write and
 * parses on read, so the column always holds Gson's JSON. The parcel form carries only the single
 * string field.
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
import lombok.SneakyThrows;

/**
 * The links object of a calendar event: the server id of the medication whose refill reminder the
 * event is. Stored in the event row as one JSON column.
 */
public class CalendarEventLinks extends BaseModel implements Parcelable {

    /**
     * Null when the event is not a refill reminder or when the JSON has no refill_reminder key,
     * because Gson leaves missing fields unset.
     */
    @SerializedName("refill_reminder")
    public String mRefillReminderMedicationId;

    public CalendarEventLinks() {
    }

    /**
     * Null for empty text.
     */
    public static CalendarEventLinks deserialize(String json) {
        // TextUtils.isEmpty covers both null and "", so a missing column value returns null
        // without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonFactory.getCacheFactory().fromJson(json, CalendarEventLinks.class);
    }

    /**
     * ORMLite persister keeping the links as JSON text (cache Gson) in one LONG_STRING column.
     */
    public static class Persister extends BaseDataType {

        /**
         * ORMLite gets custom persisters through the static getSingleton, so every column shares
         * this one instance, which holds no state.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // LONG_STRING lets the JSON be longer than a short varchar column allows; the class
            // array names the Java type this persister handles.
            super(SqlType.LONG_STRING, new Class[]{CalendarEventLinks.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String data) {
            // The cast to Type selects Gson's fromJson(String, Type) overload; the result is still
            // a CalendarEventLinks.
            return GsonFactory.getCacheFactory().fromJson(data, (Type) CalendarEventLinks.class);
        }

        private String serialize(Object data) {
            return GsonFactory.getCacheFactory().toJson(data, CalendarEventLinks.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Called on insert and update; the model becomes the JSON text written to the column.
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A default declared for the column is parsed the same way as stored text.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        @SneakyThrows
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) {
            // Reads the column as text and parses it; SneakyThrows lets the SQLException from
            // getString pass without a throws clause.
            return deserialize(results.getString(columnPos));
        }
    }

    public static final Parcelable.Creator<CalendarEventLinks> CREATOR = new Parcelable.Creator<CalendarEventLinks>() {
        @Override
        public CalendarEventLinks createFromParcel(Parcel in) {
            return new CalendarEventLinks(in);
        }

        @Override
        public CalendarEventLinks[] newArray(int size) {
            return new CalendarEventLinks[size];
        }
    };

    /**
     * Reads the one string that writeToParcel writes; a null id comes back as null.
     */
    public CalendarEventLinks(Parcel in) {
        mRefillReminderMedicationId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mRefillReminderMedicationId);
    }
}
