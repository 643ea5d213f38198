/*
 * The nested Persister turns the whole object into cache-Gson JSON when ORMLite writes its column,
 * and back into an object on read. The module names sit under the "modules" key as a ModulesList.
 * When the settings are parcelled, they go through ModulesList's own parcel code. Both the JSON
 * and the parcel form hold only this one field, so adding a field means changing both the JSON
 * keys and the parcel order.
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
 * The module settings the server keeps for a person (the modules turned on for them), stored in
 * the person row as one JSON column.
 */
public class ModuleSettings extends BaseModel implements Parcelable {

    /**
     * This key is what stored rows contain; if it is renamed, existing rows come back with a null
     * list.
     */
    @SerializedName("modules")
    public ModulesList mModules;

    public ModuleSettings() {
    }

    /**
     * ORMLite persister keeping the settings as JSON text (cache Gson) in one LONG_STRING column.
     */
    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();

        public Persister() {
            // The column is LONG_STRING, so the JSON is kept as text.
            super(SqlType.LONG_STRING, new Class[]{ModuleSettings.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String data) {
            // The Type cast selects the fromJson(String, Type) overload; null column text gives
            // back null.
            return GsonFactory.getCacheFactory().fromJson(data, (Type) ModuleSettings.class);
        }

        private String serialize(Object data) {
            return GsonFactory.getCacheFactory().toJson(data, ModuleSettings.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A column default is parsed like a stored value, so it must be valid JSON for this
            // class.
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

    public static final Parcelable.Creator<ModuleSettings> CREATOR = new Parcelable.Creator<ModuleSettings>() {
        @Override
        public ModuleSettings createFromParcel(Parcel in) {
            return new ModuleSettings(in);
        }

        @Override
        public ModuleSettings[] newArray(int size) {
            return new ModuleSettings[size];
        }
    };

    public ModuleSettings(Parcel in) {
        // ModulesList's class loader lets readParcelable find its creator; a null list written by
        // writeToParcel comes back as null.
        mModules = in.readParcelable(ModulesList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mModules, flags);
    }
}
