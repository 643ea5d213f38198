/*
 * Holds the device-only links of a medication, today a single refill reminder link, and moves them
 * between memory, an ORMLite text column and Android parcels. The nested Persister turns the whole
 * object into JSON with the cache Gson whenever ORMLite writes the column, and back again on read.
 * Because of this, the JSON key of the link is the storage format. Parcelling writes and reads the
 * one link through LocalLink's own parcel code, and setRefillReminderLink replaces any earlier
 * link instead of merging with it.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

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
 * Links of a medication that exist only on the device: the refill reminder calendar event being
 * created, changed or deleted until the next sync sends it. Stored as one JSON column.
 */
public class MedicationLocalLinks extends BaseModel implements Parcelable {

    /**
     * This key is what stored rows contain; if it is renamed, rows already saved come back with a
     * null link, because Gson leaves missing fields unset.
     */
    @SerializedName("refill_reminder")
    public LocalLink mRefillReminderLink;

    public MedicationLocalLinks() {
    }

    public LocalLink getRefillReminderLink() {
        return mRefillReminderLink;
    }

    /**
     * Records the refill reminder event by its foreign link id and the edit to send for it.
     */
    public void setRefillReminderLink(String foreignLink, State.Operation operation) {
        // Each call builds a new LocalLink, so an earlier foreign link and operation are dropped,
        // not merged.
        mRefillReminderLink = new LocalLink(foreignLink, operation);
    }

    /**
     * ORMLite persister keeping the local links as JSON text (cache Gson) in one LONG_STRING column.
     */
    public static class Persister extends BaseDataType {

        /**
         * The persister keeps no per-field state, so this one instance, returned by getSingleton,
         * serves every column that uses it.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // The column is LONG_STRING, so the JSON is kept as text with no short-string length
            // limit.
            super(SqlType.LONG_STRING, new Class[]{MedicationLocalLinks.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String data) {
            // The Type cast selects the fromJson(String, Type) overload; null column text gives
            // back null.
            return GsonFactory.getCacheFactory().fromJson(data, (Type) MedicationLocalLinks.class);
        }

        private String serialize(Object data) {
            return GsonFactory.getCacheFactory().toJson(data, MedicationLocalLinks.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Called when ORMLite writes the field; the value is always serialized as
            // MedicationLocalLinks, whatever its runtime class.
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A column default is parsed in the same way as a stored value, so any default string
            // must be valid JSON for this class.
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

    public static final Parcelable.Creator<MedicationLocalLinks> CREATOR = new Parcelable.Creator<MedicationLocalLinks>() {
        @Override
        public MedicationLocalLinks createFromParcel(Parcel in) {
            return new MedicationLocalLinks(in);
        }

        @Override
        public MedicationLocalLinks[] newArray(int size) {
            return new MedicationLocalLinks[size];
        }
    };

    public MedicationLocalLinks(Parcel in) {
        // Reads the single parcelable that writeToParcel wrote; LocalLink's class loader lets the
        // parcel find its creator.
        mRefillReminderLink = in.readParcelable(LocalLink.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mRefillReminderLink, flags);
    }
}
