/*
 * Keeps decoded card fields as a plain string map, so Gson writes it as one flat JSON object of
 * name to value. createNormalizedCardData is the way in from a decoder: it cleans names and values
 * before anything is stored. Persister then keeps the map as JSON text in the database. The Parcel
 * form writes a count followed by key and value pairs.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import lombok.SneakyThrows;

/**
 * The fields decoded from a scanned card (for example a driver license barcode), by field name.
 * Stored in the card row as one JSON column and sent as a JSON object.
 */
public class CardData extends HashMap<String, String> implements Parcelable {

    public CardData() {
    }

    /**
     * A copy of the decoded fields with trimmed lower-case names and without empty values; null
     * gives an empty CardData.
     */
    public static CardData createNormalizedCardData(Map<String, String> decoded) {
        // Always returns a new map, never the input, so later changes to the decoder's map do not
        // reach it.
        CardData cardData = new CardData();
        if (decoded != null) {
            for (Map.Entry<String, String> entry : decoded.entrySet()) {
                // Entries with a null name or a null or "" value are dropped. A value of only
                // spaces passes this check and is stored trimmed.
                if (entry.getKey() != null && !TextUtils.isEmpty(entry.getValue())) {
                    // Locale.US keeps lower-casing the same on any device locale. For example, "
                    // City " and " Springfield " become "city" and "Springfield". Two names that
                    // differ only by case or spaces collapse into one key, and the entry that
                    // comes later in the input's iteration wins.
                    cardData.put(entry.getKey().trim().toLowerCase(Locale.US), entry.getValue().trim());
                }
            }
        }
        return cardData;
    }

    /**
     * ORMLite persister keeping the card data as JSON text (cache Gson) in one LONG_STRING column.
     */
    public static class Persister extends BaseDataType {

        /**
         * ORMLite gets custom persisters through the static getSingleton, so all card columns
         * share this one instance, which holds no state.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // LONG_STRING holds the whole JSON object; the class array names CardData as the Java
            // type handled.
            super(SqlType.LONG_STRING, new Class[]{CardData.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private Object deserialize(String data) {
            // The Type cast selects Gson's fromJson(String, Type) overload.
            return GsonFactory.getCacheFactory().fromJson(data, (Type) CardData.class);
        }

        private String serialize(Object data) {
            return GsonFactory.getCacheFactory().toJson(data, CardData.class);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Called on insert and update; the whole map becomes one JSON text.
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A default declared for the column is parsed like stored text.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        @SneakyThrows
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) {
            // Reads the column as text and parses it; SneakyThrows lets the SQLException from
            // getString pass without a throws clause.
            return deserialize(results.getString(columnPos));
        }
    }

    public static final Parcelable.Creator<CardData> CREATOR = new Parcelable.Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel in) {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };

    public CardData(Parcel in) {
        // The count comes first, then that many key and value pairs in write order; a changed
        // layout on one side breaks reading on the other.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The key is read before the value, matching writeToParcel.
            put(in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The size is written before the entries so the reader knows how many pairs follow.
        out.writeInt(size());
        for (Map.Entry<String, String> entry : entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
    }
}
