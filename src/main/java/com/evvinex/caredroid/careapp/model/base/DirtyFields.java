/*
 * Keeps a list of changed field names without duplicates. Its nested ORMLite persister maps the
 * whole object to one text column, turning it into JSON with the cache Gson factory and back.
 */
package com.evvinex.caredroid.careapp.model.base;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The JSON names of the fields of a cached model that were changed locally since the last sync.
 * The serializers send only these fields; the list is kept as JSON text in the "dirty_fields"
 * column.
 */
public class DirtyFields extends BaseModel {

    @SerializedName("dirty_fields")
    public List<String> mDirtyFields = new ArrayList<>();

    public DirtyFields() {
    }

    public static DirtyFields create() {
        return new DirtyFields();
    }

    /**
     * Each name is held once, so adding a name already present changes nothing.
     */
    public void add(String fieldName) {
        // A linear contains check on a list, so each call costs O(n) in the number of names held.
        // Names keep the order in which they were first added.
        if (!getDirtyFields().contains(fieldName)) {
            mDirtyFields.add(fieldName);
        }
    }

    /**
     * Never null: Gson may leave the list null for a stored "{}", so it is created on first use.
     */
    public List<String> getDirtyFields() {
        if (mDirtyFields == null) {
            mDirtyFields = new ArrayList<>();
        }
        return mDirtyFields;
    }

    public boolean isDirty(String fieldName) {
        return getDirtyFields().contains(fieldName);
    }

    @Override
    public String toString() {
        return "DirtyFields " + mDirtyFields;
    }

    /***********************************************************************************************
     * ORMLite
     **********************************************************************************************/

    /**
     * Stores a DirtyFields as JSON text in a LONG_STRING column; a null value stays NULL.
     */
    public static class Persister extends BaseDataType {

        /**
         * ORMLite finds a persister through its static getSingleton method, which hands back this
         * shared instance.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // Declares a LONG_STRING SQL type and DirtyFields as the only Java class it handles.
            super(SqlType.LONG_STRING, new Class[] { DirtyFields.class });
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String content) {
            // Parses with the cache factory, the same one serialize uses; a null column string
            // yields null.
            Object object = GsonFactory.getCacheFactory().fromJson(content, (Type) DirtyFields.class);
            // DirtyFields is not a primitive, so wrap returns the class itself and this is a plain
            // checked cast of the parsed value.
            return Primitives.wrap(DirtyFields.class).cast(object);
        }

        private String serialize(Object object) {
            return object == null ? null : GsonFactory.getCacheFactory().toJson(object, DirtyFields.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Used when writing a row or a query argument: the object becomes its JSON text.
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A column default given as text goes through the same JSON parsing as stored values.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // Reads the column as a string and returns the parsed DirtyFields, not the raw text.
            return deserialize(results.getString(columnPos));
        }
    }
}
