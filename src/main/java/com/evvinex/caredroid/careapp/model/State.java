/*
 * Wraps one Operation value (UNCHANGED, CREATED, UPDATED or DELETED) and carries it in three
 * forms: JSON under the key "state", Android Parcels through Java serialization, and an ORMLite
 * column through the nested Persister. Persister stores the whole State as JSON text in a
 * LONG_STRING column and parses it back with the same cache Gson instance, so the column's format
 * follows that Gson configuration.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import lombok.SneakyThrows;

public final class State implements Parcelable {

    @SerializedName("state")
    public Operation mOperation;

    public State(Operation operation) {
        mOperation = operation;
    }

    public State() {}

    public Operation getOperation() {
        return mOperation;
    }

    public void setOperation(Operation operation) {
        mOperation = operation;
    }

    ////////////////////////////////////////////////////////////////
    /// PARCELABLE
    ////////////////////////////////////////////////////////////////

    public State(Parcel source) {
        // Enums are Serializable and serialize by constant name, so the value round-trips through
        // readSerializable, and a null operation comes back as null.
        mOperation = (Operation) source.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mOperation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    ////////////////////////////////////////////////////////////////
    /// STATIC FIELDS
    ////////////////////////////////////////////////////////////////

    public static final Creator<State> CREATOR =
            new Creator<State>() {
                @Override
                public State createFromParcel(Parcel source) {
                    return new State(source);
                }

                @Override
                public State[] newArray(int size) {
                    return new State[size];
                }
            };

    /**
     * Parcels carry the constant by name, so renaming a constant breaks reading data written with
     * the old name.
     */
    public enum Operation {UNCHANGED, CREATED, UPDATED, DELETED}

    /**
     * ORMLite data type that stores State fields as the JSON text of the whole State in a
     * LONG_STRING column.
     */
    public static class Persister extends BaseDataType {

        /**
         * Shared instance returned by getSingleton, the static method ORMLite calls on persister
         * classes.
         */
        public static final Persister sInstance = new Persister();


        public Persister() {
            // Registers State as the Java class this data type handles.
            super(SqlType.LONG_STRING, new Class[] {State.class});
        }

        /**
         * Primitives.wrap keeps State.class as it is, so this parses the JSON and casts the result
         * to State. Null text gives null.
         */
        private Object deserialize(String string) {
            Object deserialized = GsonFactory.getCacheFactory().fromJson(string, (Type) State.class);
            return Primitives.wrap(State.class).cast(deserialized);
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private String serialize(Object object) {
            return GsonFactory.getCacheFactory().toJson(object, State.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return serialize(javaObject);
        }

        /**
         * Treats the column's default string from the field definition as JSON for a State.
         */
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
            return deserialize(results.getString(columnPos));
        }
    }
}
