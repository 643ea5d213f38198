/*
 * Holds a list of scan session ids that can be passed in a Parcel and saved by ORMLite. A Parcel
 * carries it as a plain string list. The nested Persister turns it into JSON text for a single
 * database column and parses that text back on every read path.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;

import java.util.ArrayList;
import lombok.SneakyThrows;

/**
 * Ids of scan sessions, parcelable and stored as one JSON column.
 */
public class ScanSessionIdList extends ArrayList<String> implements Parcelable {

    public static final Parcelable.Creator<ScanSessionIdList> CREATOR = new Parcelable.Creator<ScanSessionIdList>() {
        @Override
        public ScanSessionIdList createFromParcel(Parcel in) {
            return new ScanSessionIdList(in);
        }

        @Override
        public ScanSessionIdList[] newArray(int size) {
            return new ScanSessionIdList[size];
        }
    };

    /**
     * ORMLite persister keeping the list as JSON text (cache Gson) in one LONG_STRING column.
     */
    public static class Persister extends BaseDataType {

        /**
         * Shared instance returned by getSingleton, the static method ORMLite calls on a persister
         * class.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // Declares the column as LONG_STRING and ties this persister to ScanSessionIdList
            // fields.
            super(SqlType.LONG_STRING, new Class[]{ScanSessionIdList.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String data) {
            return GsonFactory.getCacheFactory().fromJson(data, (Type) ScanSessionIdList.class);
        }

        private String serialize(Object data) {
            return GsonFactory.getCacheFactory().toJson(data, ScanSessionIdList.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // On write, the list goes to the database as JSON text produced by the cache Gson.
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
            // Reads the column as a string and parses it. SneakyThrows lets the SQLException from
            // getString escape without a throws clause.
            return deserialize(results.getString(columnPos));
        }
    }

    public ScanSessionIdList() {
    }

    public ScanSessionIdList(Parcel in) {
        // readStringList appends into this list, which starts empty here, so the result holds
        // exactly the written strings.
        in.readStringList(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(this);
    }
}
