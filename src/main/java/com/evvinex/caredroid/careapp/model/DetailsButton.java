/*
 * Defines a details action button whose state lives entirely in BaseActionButton, adding only
 * Parcel creation. A nested ORMLite persister stores a whole DetailsButton in a single long-text
 * column as JSON and rebuilds it on read, using the cache Gson instance for both directions.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseActionButton;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

public class DetailsButton extends BaseActionButton implements Parcelable {

    /**
     * Delegates all reading to BaseActionButton; writeToParcel is inherited, so the base class
     * defines the Parcel layout.
     */
    public DetailsButton(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DetailsButton> CREATOR = new Parcelable.Creator<DetailsButton>() {
        @Override
        public DetailsButton createFromParcel(Parcel in) {
            return new DetailsButton(in);
        }

        @Override
        public DetailsButton[] newArray(int size) {
            return new DetailsButton[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Custom ORMLite type that maps DetailsButton to SqlType.LONG_STRING. ORMLite obtains custom
     * persisters through the static getSingleton method, which returns the shared sInstance.
     */
    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class<?>[]{DetailsButton.class});
        }

        // Singleton
        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Converts the button to its JSON string for the SQL argument.
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A column default given as text is treated as JSON for a button.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String sqlArg, int columnPos) {
            return deserialize(sqlArg);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // Reads the column as a string and parses it with the same Gson instance used by
            // serialize, so stored values round-trip.
            return deserialize(results.getString(columnPos));
        }

        private DetailsButton deserialize(String json) {
            return GsonFactory.getCacheFactory().fromJson(json, DetailsButton.class);
        }

        private String serialize(Object object) {
            return GsonFactory.getCacheFactory().toJson(object, DetailsButton.class);
        }
    }
}
