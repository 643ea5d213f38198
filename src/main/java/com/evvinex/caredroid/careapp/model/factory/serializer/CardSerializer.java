/*
 * Builds a body for one identification card, wrapped in a one-element "insurance_cards" array
 * under a root object. The id, label, client session id and both temporary photo upload references
 * are sent only when non-empty. The description is always sent, as JSON null when the factory
 * yields null. card_data is nested through the Gson instance from GsonFactory.getCacheFactory()
 * and is left out when mCardData is null. No dirty-field filtering decides which keys appear.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CardSerializer implements JsonSerializer<IdCard> {

    @Override
    public JsonElement serialize(IdCard src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject root = new JsonObject();
        final JsonArray insuranceCards = new JsonArray();

        final JsonObject insuranceCard = new JsonObject();

        src.getDirtyFields();

        // An empty or null id leaves "id" out, so the same body shape serves cards with and
        // without an id.
        if (!TextUtils.isEmpty(src.getId())) {
            final JsonElement jsonElement = GsonFactory.getPrimitiveFromString(src.getId());
            insuranceCard.add("id", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (!TextUtils.isEmpty(src.mLabel)) {
            final JsonElement jsonElement = GsonFactory.getPrimitiveFromString(src.mLabel);
            insuranceCard.add("label", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (!TextUtils.isEmpty(src.mClientSessionId)) {
            final JsonElement jsonElement = GsonFactory.getPrimitiveFromString(src.mClientSessionId);
            insuranceCard.add("client_session_id", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        // Each photo reference is included only when set, so a missing photo means an absent key
        // rather than an explicit null.
        if (!TextUtils.isEmpty(src.mFrontPhotoTemporaryUpload)) {
            final JsonElement jsonElement = GsonFactory.getPrimitiveFromString(src.mFrontPhotoTemporaryUpload);
            insuranceCard.add("front_photo_temporary_upload", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        if (!TextUtils.isEmpty(src.mBackPhotoTemporaryUpload)) {
            final JsonElement jsonElement = GsonFactory.getPrimitiveFromString(src.mBackPhotoTemporaryUpload);
            insuranceCard.add("back_photo_temporary_upload", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        // Nothing checks this value for emptiness first, so "description" is present in every
        // body.
        JsonElement jsonElement = GsonFactory.getPrimitiveFromString(src.mDescription);
        insuranceCard.add("description", jsonElement == null ? JsonNull.INSTANCE : jsonElement);

        if (src.mCardData != null) {
            final CardData cardData = src.mCardData;
            // CardData is turned into JSON by the Gson instance from getCacheFactory() rather than
            // by context, so that instance's registered adapters decide the shape of card_data.
            jsonElement = GsonFactory.getCacheFactory().toJsonTree(cardData, CardData.class);
            insuranceCard.add("card_data", jsonElement == null ? JsonNull.INSTANCE : jsonElement);
        }

        insuranceCards.add(insuranceCard);
        root.add("insurance_cards", insuranceCards);
        return root;
    }
}
