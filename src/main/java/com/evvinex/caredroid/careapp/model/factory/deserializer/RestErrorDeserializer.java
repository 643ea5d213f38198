/*
 * Turns a server error body into a RestStatus. deserialize accepts only a JSON object and fills
 * three things: an integer code, an alert text, and a flat message list. The message list is
 * gathered by collectErrors from the "error", "errors" and "message" members. The same "errors"
 * member is then given to mapErrors, which builds a per-field map from it. Any parsing exception
 * is reported to CareDroidBugReport and rethrown. An object that yields no messages is reported as
 * a warning but still returned.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public class RestErrorDeserializer implements JsonDeserializer<RestStatus> {
    public static final String TAG = RestErrorDeserializer.class.getSimpleName();

    @Override
    public RestStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Only JSON objects are parsed; arrays, primitives and JsonNull fall through to return
        // null.
        if (json.isJsonObject()) {
            // We have an error
            RestStatus status = RestStatus.create();
            // A fresh list is created on every call, and messages are appended in key order:
            // "error", then "errors", then "message".
            status.mErrors = new ArrayList<String>();
            try {
                JsonObject errorObject = json.getAsJsonObject();
                JsonElement errorCode = errorObject.get("error_code");
                if (errorCode != null && errorCode.isJsonPrimitive()) {
                    // getAsInt on a non-numeric primitive such as "abc" throws
                    // NumberFormatException, which the catch below reports and rethrows.
                    status.mErrorCode = errorCode.getAsInt();
                }

                JsonElement errorAlert = errorObject.get("error_alert");
                if (errorAlert != null) {
                    // toString keeps the JSON form, so a string value Retry is stored with its
                    // surrounding quotes, and an object or array is stored as its JSON text.
                    status.mErrorAlert = errorAlert.toString();
                }

                JsonElement errors = errorObject.get("error");
                collectErrors(errors, status.mErrors);
                errors = errorObject.get("errors");
                collectErrors(errors, status.mErrors);
                errors = errorObject.get("message");
                collectErrors(errors, status.mErrors);
                // "errors" is read a second time so that the same member feeds both the flat list
                // and the per-field map.
                errors = errorObject.get("errors");
                mapErrors(errors, status.mErrorsMap);
                // An empty object under one of the keys adds a null entry, which makes the list
                // non-empty and skips this report.
                if (status.mErrors.isEmpty()) {
                    CareDroidBugReport.report(json.toString(), new CareDroidException(String.format("Warning: Failed to locate any errors in RestStatus. Element: %s",
                            errorObject.toString())));
                }
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to parse error from the server", new CareDroidException(e));
                // Rethrowing after the report means the Gson caller sees the failure instead of a
                // half-filled status.
                throw e;
            }
            return status;
        }
        return null;
    }

    /**
     * Initializes {@link java.util.ArrayList} of errors recursively.
     */
    public static void collectErrors(final JsonElement element, final List<String> errors) {
        // Walks depth-first and appends in document order. For {"name":["too short"],"age":7} it
        // yields ["too short","7"]. JsonNull values match none of the branches and add nothing.
        if (element == null) {
            return;
        }
        if (element.isJsonPrimitive()) {
            errors.add(element.getAsJsonPrimitive().getAsString());
        } else if (element.isJsonArray()) {
            final JsonArray errorArray = element.getAsJsonArray();
            for (final JsonElement child : errorArray) {
                collectErrors(child, errors);
            }
        } else if (element.isJsonObject()) {
            final JsonObject jsonObject = element.getAsJsonObject();
            if (jsonObject.entrySet().isEmpty()) {
                // An empty object contributes a single null placeholder rather than nothing.
                errors.add(null);
            } else {
                for (final Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    collectErrors(entry.getValue(), errors);
                }
            }
        }
    }

    /**
     * Wrapper to init error map with values extracted from the source json object
     *
     * @param sourceObject source json object to extract errors from
     * @param destMap      map to add error mapping to
     */

    public static void mapErrors(final JsonElement sourceObject, final Map<String, String> destMap) {
        // Only a top-level object is mapped, and a key already in destMap keeps its existing
        // value. For {"name":["too short","required"],"age":7} it maps name to "too
        // short,required" and age to "7". Nested objects, and arrays without primitive elements,
        // add no entry.
        if (sourceObject == null) {
            return;
        }
        if (sourceObject.isJsonObject()) {
            final Set<Map.Entry<String, JsonElement>> entrySet = sourceObject.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                String attrName = entry.getKey();

                if (!destMap.containsKey(attrName)) {
                    JsonElement messageObj = entry.getValue();
                    if (messageObj.isJsonPrimitive()) {
                        destMap.put(attrName, messageObj.getAsString());
                    } else if (messageObj.isJsonArray()) {
                        JsonArray messageArr = messageObj.getAsJsonArray();
                        List<String> messageMap = new ArrayList<String>();
                        for (JsonElement messageObjElem : messageArr) {
                            if (messageObjElem.isJsonPrimitive()) {
                                messageMap.add(messageObjElem.getAsString());
                            }
                        }

                        if (!messageMap.isEmpty()) {
                            // A limit of -1 means no truncation, so "..." is never appended.
                            // Prefix and postfix are empty and no transform is applied.
                            String messageString = CollectionsKt.joinToString(messageMap, ",", "", "", -1, "...", null);
                            destMap.put(attrName, messageString);
                        }
                    }
                }
            }
        }
    }
}
