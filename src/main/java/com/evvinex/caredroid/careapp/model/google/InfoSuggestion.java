/*
 * Models a place record that Gson fills from JSON through the key constants. It can be stored in
 * an ORMLite text column as JSON, either singly through Persister or as an array through
 * ArrayPersister, and it can be passed through an Android Parcel. Both persisters and the static
 * deserialize use GsonFactory's cache Gson, so stored rows have the same JSON shape as parsed
 * input. The Parcel constructor must read values in exactly the order writeToParcel writes them;
 * geometry crosses the parcel as just its location map and is rebuilt on read.
 */
package com.evvinex.caredroid.careapp.model.google;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import lombok.SneakyThrows;

public class InfoSuggestion extends BaseModel implements Parcelable {
    public static final String ID = "place_id";
    public static final String FORMATTED_ADDRESS = "formatted_address";
    public static final String TYPES = "types";
    public static final String NAME = "name";
    public static final String ICON = "icon";
    public static final String GEOMETRY = "geometry";
    public static final String LOCATION = "location";
    public static final String FORMATTED_PHONE_NUMBER = "formatted_phone_number";
    public static final String ADDRESS_COMPONENTS = "address_components";

    /**
     * Stores one InfoSuggestion per LONG_STRING column as JSON. Its public static deserialize has
     * the same body as the outer InfoSuggestion.deserialize.
     */
    public static class Persister extends BaseDataType {
        public static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class<?>[]{InfoSuggestion.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private String serialize(Object javaObject) {
            return GsonFactory.getCacheFactory().toJson(javaObject, InfoSuggestion.class);
        }

        public static InfoSuggestion deserialize(String json) {
            InfoSuggestion tuple = GsonFactory.getCacheFactory().fromJson(json, (Type) InfoSuggestion.class);
            // Primitives.wrap leaves InfoSuggestion.class unchanged, so this is a plain cast of
            // the Gson result.
            return Primitives.wrap(InfoSuggestion.class).cast(tuple);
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
     * Stores a whole InfoSuggestion[] as one JSON array string, so reading any element parses the
     * full column.
     */
    public static class ArrayPersister extends BaseDataType {
        public static final ArrayPersister sInstance = new ArrayPersister();

        public ArrayPersister() {
            super(SqlType.LONG_STRING, new Class<?>[]{InfoSuggestion[].class});
        }

        public static ArrayPersister getSingleton() {
            return sInstance;
        }

        private String serialize(Object javaObject) {
            return GsonFactory.getCacheFactory().toJson(javaObject, InfoSuggestion[].class);
        }

        public static InfoSuggestion[] deserialize(String json) {
            InfoSuggestion[] tuple = GsonFactory.getCacheFactory().fromJson(json, (Type) InfoSuggestion[].class);
            return Primitives.wrap(InfoSuggestion[].class).cast(tuple);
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
     * Recreates instances through the Parcel constructor, so it relies on that constructor
     * mirroring writeToParcel.
     */
    public static final Parcelable.Creator<InfoSuggestion> CREATOR = new Parcelable.Creator<InfoSuggestion>() {
        @Override
        public InfoSuggestion createFromParcel(Parcel in) {
            return new InfoSuggestion(in);
        }

        @Override
        public InfoSuggestion[] newArray(int size) {
            return new InfoSuggestion[size];
        }
    };

    /**
     * Identical in effect to Persister.deserialize; either gives an InfoSuggestion from the cached
     * Gson.
     */
    public static InfoSuggestion deserialize(String json) {
        InfoSuggestion tuple = GsonFactory.getCacheFactory().fromJson(json, (Type) InfoSuggestion.class);
        return Primitives.wrap(InfoSuggestion.class).cast(tuple);
    }

    @SerializedName(ID)
    public String mId;
    @SerializedName(FORMATTED_ADDRESS)
    public String mAddress;
    @SerializedName(TYPES)
    public List<String> mTypes;
    @SerializedName(NAME)
    public String mName;
    @SerializedName(ICON)
    public String mIcon;
    @SerializedName(FORMATTED_PHONE_NUMBER)
    public String mPhone;
    @SerializedName(GEOMETRY)
    public Geometry mGeometry;

    @SerializedName(ADDRESS_COMPONENTS)
    public AddressComponentList mAddressComponents;

    public InfoSuggestion() {
    }

    /**
     * Reads in writeToParcel order: id, name, icon, address, types, phone, address again, location
     * map, then components. Adding, removing or reordering a value on one side must be matched on
     * the other, or every later read shifts.
     */
    public InfoSuggestion(Parcel parcel) {
        mId = parcel.readString();
        mName = parcel.readString();
        mIcon = parcel.readString();
        // The address is written twice to the parcel; the second read wins
        mAddress = parcel.readString();
        mTypes = new ArrayList<String>();
        parcel.readStringList(mTypes);
        mPhone = parcel.readString();
        mAddress = parcel.readString();
        // The cast holds only because writeToParcel writes a HashMap or null. A Geometry is built
        // even when null was written, so mGeometry is non-null after unparceling, though its
        // mLocation may be null.
        mGeometry = new Geometry((HashMap<String, Double>) parcel.readSerializable());
        mAddressComponents = new AddressComponentList();
        // The class loader of AddressComponentList is used to rebuild the list's elements.
        parcel.readList(mAddressComponents, AddressComponentList.class.getClassLoader());
    }

    public String getId() {
        return mId;
    }

    public String getAddress() {
        return mAddress;
    }

    public List<String> getTypes() {
        return mTypes;
    }

    public String getName() {
        return mName;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getIcon() {
        return mIcon;
    }

    public AddressComponentList getAddressComponents() {
        // A null list yields a fresh, unstored empty list, so lookups such as getCity() return "".
        // Adding to that list does not change this object.
        return mAddressComponents == null ? new AddressComponentList() : mAddressComponents;
    }

    public boolean isDoctor() {
        // False when no types were parsed, as well as when "doctor" is absent.
        return mTypes != null && mTypes.contains("doctor");
    }

    @Override
    public String toString() {
        // Lists only address, id, name and geometry; types, phone, icon and components are left
        // out.
        return new StringBuilder()
                .append("InfoSuggestion{")
                .append("mAddress='")
                .append(mAddress).append('\'').append(", mId='")
                .append(mId).append('\'').append(", mName='")
                .append(mName).append('\'').append(", mGeometry='")
                .append(mGeometry)
                .append('\'')
                .append('}')
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mIcon);
        dest.writeString(mAddress);
        dest.writeStringList(mTypes);
        dest.writeString(mPhone);
        dest.writeString(mAddress);
        // Only the location map is written, or null when there is no geometry; the reading side
        // casts it back to HashMap.
        dest.writeSerializable(mGeometry == null ? null : mGeometry.mLocation);
        dest.writeList(mAddressComponents);
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * Wraps the location map, which holds "lat" and "lng" entries; the private constructor is used
     * by the Parcel path.
     */
    public static class Geometry {
        @SerializedName(LOCATION)
        public HashMap<String, Double> mLocation;

        private Geometry(HashMap<String, Double> latlng) {
            mLocation = latlng;
        }

        public double getLatitude() {
            // get returns a Double that is unboxed here, so a missing "lat" key, or a null map,
            // throws NullPointerException.
            return mLocation.get("lat");
        }

        public double getLongitude() {
            return mLocation.get("lng");
        }

        /**
         * Order is latitude then longitude, so {"lat": 40.7, "lng": -74.0} gives [40.7, -74.0].
         */
        public double[] getLocation() {
            return new double[]{getLatitude(), getLongitude()};
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("Geometry{")
                    .append("mLocation='")
                    .append(mLocation)
                    .append('\'')
                    .append('}')
                    .toString();
        }
    }
}
