/*
 * Holds a place's address components, looks up component names by type, and stores the whole list
 * in one ORMLite text column. The nested Persister writes the list as a single JSON string through
 * GsonFactory's cache Gson and parses it back on every read path. The two name lookups scan
 * components in list order and return the first name whose type list contains the requested type.
 * The state, city, postal-code and street-line getters are built on those lookups.
 */
package com.evvinex.caredroid.careapp.model.google;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.utils.StringExt;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import lombok.SneakyThrows;

@SuppressWarnings("UnusedDeclaration")
public class AddressComponentList extends ArrayList<AddressComponent> {

    /**
     * Registered for SqlType.LONG_STRING, so the entire list lives in one column as JSON; reading
     * any component means parsing the whole string.
     */
    public static class Persister extends BaseDataType {
        public static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class<?>[]{AddressComponentList.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private String serialize(Object javaObject) {
            return GsonFactory.getCacheFactory().toJson(javaObject, AddressComponentList.class);
        }

        private AddressComponentList deserialize(String json) {
            AddressComponentList tuple = GsonFactory.getCacheFactory().fromJson(json, (Type) AddressComponentList.class);
            // Primitives.wrap returns a non-primitive class unchanged, so this is a plain cast of
            // the Gson result to AddressComponentList.
            return Primitives.wrap(AddressComponentList.class).cast(tuple);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String data) {
            return deserialize(data);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String result, int columnPos) {
            return deserialize(result);
        }

        @Override
        @SneakyThrows
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) {
            return deserialize(results.getString(columnPos));
        }
    }

    /**
     * Returns the long name of the first component, in list order, whose types include the given
     * type. It returns "" rather than null when the type is null or empty, or when no component
     * matches.
     */
    public String getLongName(String type) {
        if (!TextUtils.isEmpty(type)) {
            for (AddressComponent addressComponent : this) {
                for (String addressType : addressComponent.getTypes()) {
                    if (TextUtils.equals(type, addressType)) {
                        return addressComponent.mLongName;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Same scan as getLongName, returning the short name instead, for example an abbreviated form
     * where the data provides one.
     */
    public String getShortName(String type) {
        if (!TextUtils.isEmpty(type)) {
            for (AddressComponent addressComponent : this) {
                for (String addressType : addressComponent.getTypes()) {
                    if (TextUtils.equals(type, addressType)) {
                        return addressComponent.mShortName;
                    }
                }
            }
        }
        return "";
    }

    public String getState() {
        return getLongName("administrative_area_level_1");
    }

    public String getStateAbbreviated() {
        return getShortName("administrative_area_level_1");
    }

    /**
     * Passes locality first, then sublocality and its levels 1 to 5 in order. The choice among
     * them is left to StringExt.firstPresentItem; each candidate is "" when no component has that
     * type.
     */
    public String getCity() {
        return StringExt.firstPresentItem(
                getLongName("locality"),
                getLongName("sublocality"),
                getLongName("sublocality_level_1"),
                getLongName("sublocality_level_2"),
                getLongName("sublocality_level_3"),
                getLongName("sublocality_level_4"),
                getLongName("sublocality_level_5")
        );
    }

    public String getPostalCode() {
        return getLongName("postal_code");
    }

    public String getAddressLine1() {
        // For example, street_number "12" and route "Main St" give "12 Main St". With
        // street_number missing, " Main St" is trimmed to "Main St", and with both missing the
        // result is "".
        return String.format("%s %s", getLongName("street_number"), getLongName("route")).trim();
    }
}
