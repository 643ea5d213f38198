/*
 * A list of strings that can cross Android Parcels and can be stored by ORMLite in one LONG_STRING
 * column as JSON through the nested Persister. The Parcel constructor and writeToParcel rely on
 * Parcel's own string-list format. Persister converts in both directions with the cache Gson
 * instance from GsonFactory.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

public class StringList extends ArrayList<String> implements Parcelable {

    public StringList() {
    }

    /**
     * Copies the elements of origin. A null origin makes addAll throw NullPointerException.
     */
    public StringList(List<String> origin) {
        this.addAll(origin);
    }


    ////////////////////////////////////////////////////////////////
    /// PARCELABLE
    ////////////////////////////////////////////////////////////////

    public StringList(Parcel in) {
        // readStringList fills an existing list, so the strings go into a temporary list first and
        // are then added to this one.
        StringList strings = new StringList();
        in.readStringList(strings);
        this.addAll(strings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count followed by each string, the layout that readStringList in the
        // Parcel constructor expects.
        dest.writeStringList(this);
    }

    public static final Parcelable.Creator<StringList> CREATOR = new Creator<StringList>() {
        @Override
        public StringList createFromParcel(final Parcel source) {
            return new StringList(source);
        }

        @Override
        public StringList[] newArray(final int size) {
            return new StringList[size];
        }
    };

    /**
     * Mirrors State.Persister: StringList fields are stored as a JSON array in a LONG_STRING
     * column and parsed back on read.
     */
    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();


        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{StringList.class});
        }

        private Object deserialize(String string) {
            // Gson builds a StringList from the JSON array, and the cast through Primitives.wrap
            // leaves the class unchanged. Null text gives null.
            Object deserialized = GsonFactory.getCacheFactory().fromJson(string, (Type) StringList.class);
            return Primitives.wrap(StringList.class).cast(deserialized);
        }

        /**
         * ORMLite obtains the persister through this static method.
         */
        public static Persister getSingleton() {
            return sInstance;
        }

        private String serialize(Object object) {
            return GsonFactory.getCacheFactory().toJson(object, StringList.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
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
            return deserialize(results.getString(columnPos));
        }
    }
}
