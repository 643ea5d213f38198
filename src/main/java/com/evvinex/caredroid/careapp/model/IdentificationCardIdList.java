/*
 * Keeps a list of string ids that can be stored in one database column and sent through an Android
 * Parcel. The nested Persister is an ORMLite data type that turns the whole list into JSON text
 * for a LONG_STRING column and parses it back with the cache Gson instance. Parcelling writes the
 * strings with writeStringList and rebuilds them through a temporary list.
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
import lombok.SneakyThrows;

public class IdentificationCardIdList extends ArrayList<String> implements Parcelable {

    public static final Parcelable.Creator<IdentificationCardIdList> CREATOR = new Parcelable
            .Creator<IdentificationCardIdList>() {
        @Override
        public IdentificationCardIdList createFromParcel(Parcel in) {
            return new IdentificationCardIdList(in);
        }

        @Override
        public IdentificationCardIdList[] newArray(int size) {
            return new IdentificationCardIdList[size];
        }

    };

    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{IdentificationCardIdList.class});
        }

        /**
         * ORMLite obtains a custom persister through a static getSingleton method; this one
         * returns the shared sInstance.
         */
        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String data) {
            Object object = GsonFactory.getCacheFactory().fromJson(data, (Type) IdentificationCardIdList.class);
            return Primitives.wrap(IdentificationCardIdList.class).cast(object);
        }

        private String serialize(Object data) {
            return GsonFactory.getCacheFactory().toJson(data, IdentificationCardIdList.class);
        }

        /**
         * Stores the list as JSON text; reading it back goes through resultToSqlArg or
         * resultStringToJava, and both call deserialize.
         */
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

        /**
         * Reads the column as a string and parses it; SneakyThrows lets the checked SQLException
         * from getString propagate without a throws clause.
         */
        @Override
        @SneakyThrows
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) {
            String serialized = results.getString(columnPos);
            return deserialize(serialized);
        }
    }

    public IdentificationCardIdList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(this);
    }

    /**
     * Fills a fresh list from the Parcel, then appends it to this one, keeping the order that
     * writeToParcel wrote.
     */
    public IdentificationCardIdList(Parcel in) {
        IdentificationCardIdList list = new IdentificationCardIdList();
        in.readStringList(list);
        this.addAll(list);
    }
}
