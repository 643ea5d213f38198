/*
 * Builds the request body for one adherence data point: a root object whose single key holds an
 * array with exactly one entry. mAsDirected is written as the number 1 or 0 under "as_needed".
 * Each string field goes through GsonFactory.getElementFromString, and a null result is written as
 * JSON null so that key is always present. The id and the medication link are added only when
 * non-empty, while "links" itself is always present. For example, mAsDirected true, an empty id
 * and a null mLinks give {"adherence_data_points":[{"as_needed":1,...,"links":{},...}]} with no
 * "id" key.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AdherenceDataPointSerializer implements JsonSerializer<AdherenceDataPoint> {

    /**
     * Top-level key under which serialize places the one-element array.
     */
    public static final String ENTITY_PATH_ADHERENCE_DATA_POINTS = "adherence_data_points";

    @Override
    public JsonElement serialize(AdherenceDataPoint src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonArray jsonArray = new JsonArray();
        final JsonObject jsonObject = new JsonObject();
        // The boolean is sent as a number, 1 or 0, not as a JSON true or false.
        if (src.mAsDirected) {
            final JsonPrimitive jsonPrimitive = new JsonPrimitive(1);
            jsonObject.add("as_needed", jsonPrimitive);
        } else {
            final JsonPrimitive jsonPrimitive = new JsonPrimitive(0);
            jsonObject.add("as_needed", jsonPrimitive);
        }

        // A null element is replaced by JsonNull, so "dosage" is always emitted; the same pattern
        // repeats for each string field below.
        JsonElement jsonElement = GsonFactory.getElementFromString(src.mDosage, true);
        jsonObject.add("dosage", jsonElement == null ? JsonNull.INSTANCE : jsonElement);

        jsonElement = GsonFactory.getElementFromString(src.mFrequency, true);
        jsonObject.add("frequency", jsonElement == null ? JsonNull.INSTANCE : jsonElement);

        final String id = src.getId();
        // An empty or null id leaves the key out entirely instead of sending null, unlike the
        // fields above.
        if (!TextUtils.isEmpty(id)) {
            final JsonPrimitive jsonPrimitive = new JsonPrimitive(id);
            jsonObject.add("id", jsonPrimitive);
        }

        final AdherenceDataPoint.MedicationLink linksChange = src.mLinks;
        // "links" is always added, and is {} when mLinks is null or its medication id is empty.
        final JsonObject linksObject = new JsonObject();
        if (linksChange != null) {
            if (!TextUtils.isEmpty(linksChange.mMedicationId)) {
                final JsonPrimitive jsonPrimitive = new JsonPrimitive(linksChange.mMedicationId);
                linksObject.add("medication", jsonPrimitive);
            }
        }
        jsonObject.add("links", linksObject);

        jsonElement = GsonFactory.getElementFromString(src.mMedicationName, true);
        jsonObject.add("medication_name", jsonElement == null ? JsonNull.INSTANCE : jsonElement);

        jsonElement = GsonFactory.getElementFromString(src.mQuantity, true);
        jsonObject.add("quantity", jsonElement == null ? JsonNull.INSTANCE : jsonElement);

        jsonElement = GsonFactory.getElementFromString(src.mStatus, true);
        jsonObject.add("status", jsonElement == null ? JsonNull.INSTANCE : jsonElement);

        jsonElement = GsonFactory.getElementFromString(src.mTimeStamp, true);
        jsonObject.add("time_stamp", jsonElement == null ? JsonNull.INSTANCE : jsonElement);

        jsonElement = GsonFactory.getElementFromString(src.mUnit, true);
        jsonObject.add("unit", jsonElement == null ? JsonNull.INSTANCE : jsonElement);

        // Only one object goes into the array, so every call yields a one-element list.
        jsonArray.add(jsonObject);

        final JsonObject returnObject = new JsonObject();
        returnObject.add(ENTITY_PATH_ADHERENCE_DATA_POINTS, jsonArray);
        src.getDirtyFields();
        return returnObject;
    }
}
