/*
 * Builds the JSON body for a scan-session transfer as a flat object with one key, image_uuids,
 * holding the session's image UUID strings in list order.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.ScanSessionTransfer;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ScansSessionSerializer implements JsonSerializer<ScanSessionTransfer> {

    @Override
    public JsonElement serialize(ScanSessionTransfer src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject root = new JsonObject();

        ScanSessionTransfer.Uuids imageUuids = src.getImageUuids();

        // A null Uuids holder and an empty list both take the else branch. The key is then written
        // as JSON null rather than as an empty array, so the output never contains [].
        if (imageUuids != null && imageUuids.get().size() > 0) {
            JsonArray imageUuidsArray = new JsonArray();
            for (String uuid : imageUuids.get()) {
                imageUuidsArray.add(GsonFactory.getPrimitiveFromString(uuid));
            }
            root.add("image_uuids", imageUuidsArray);
        } else {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(null);
            root.add("image_uuids", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }

        return root;
    }
}
