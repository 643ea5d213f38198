/*
 * Builds the JSON request body for a Medication as {"medication": {...}}, writing only the
 * attributes that the model's dirty-field state and serialize rules allow. Most string fields
 * follow one pattern. GsonFactory.allowEmpty is asked with the DirtyFields, the JSON key and the
 * value, and GsonFactory.allowSerialize is asked with the model and the same key. Only when both
 * agree is the value converted by getPrimitiveFromString and added, with JsonNull written when
 * that conversion returns null. The active flag, the effective value and the links block each use
 * their own gate instead. Where those gates test DirtyFields directly, a null DirtyFields counts
 * as changed.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MedicationSerializer implements JsonSerializer<Medication> {
    @Override
    public JsonElement serialize(Medication src, Type typeOfSrc, JsonSerializationContext context) {
        // root becomes the returned wrapper holding the single "medication" member; every
        // attribute key goes into medicationObject, never into root.
        JsonObject root = new JsonObject();
        JsonObject medicationObject = new JsonObject();

        // Get medication fields
        String createdAt = src.getCreatedAt();
        String name = src.getName();
        String dosage = src.getDosage();
        String frequency = src.getFrequency();
        String purpose = src.getPurpose();
        String prescribedBy = src.getPrescribedBy();
        String filledBy = src.getFilledBy();
        String filledByPhone = src.getFilledByPhone();
        String drugExpiresOn = src.getDrugExpiresOn();
        String startOn = src.getStartOn();
        String endOn = src.getEndOn();
        String prescriptionNumber = src.getPrescriptionNumber();
        String prescribedOn = src.getPrescribedOn();
        String quantity = src.getQuantity();
        String refillsRemaining = src.getRefillsRemaining();
        String refillsExpireOn = src.getRefillsExpireOn();
        String refillsOrderedOn = src.getRefillsOrderedOn();
        String lastFilledOn = src.getLastFilledOn();
        String remark = src.getRemarks();
        String scanApprovedId = src.getScanApprovedBy();
        String scanApprovedAt = src.getScanApprovedAt();
        String dosageQuantity = src.getDosageQuantity();
        String dosageUnit = src.getDosageUnit();
        String effective = src.getEffective();
        boolean active = src.isActive();
        MedicationLinks links = src.getLinks();
        // DirtyFields may be null. The gates below either hand it to GsonFactory.allowEmpty or
        // test it for null themselves, and those direct tests treat null as every field changed.
        DirtyFields dirtyFields = src.getDirtyFields();

        // Put medication fields
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(src, "created_at")) {
            // The same key string must appear in both gates and in the add call. A null from
            // getPrimitiveFromString is replaced by JsonNull, so the key is still sent with an
            // explicit null rather than dropped.
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(createdAt);
            medicationObject.add("created_at", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        // Every block from here down to remarks repeats the created_at pattern. A new string field
        // needs one more block using the same key in all three places.
        if (GsonFactory.allowEmpty(dirtyFields, "name", name) && GsonFactory.allowSerialize(src, "name")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(name);
            medicationObject.add("name", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "dosage", dosage) && GsonFactory.allowSerialize(src, "dosage")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(dosage);
            medicationObject.add("dosage", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "frequency", frequency) && GsonFactory.allowSerialize(src, "frequency")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(frequency);
            medicationObject.add("frequency", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "purpose", purpose) && GsonFactory.allowSerialize(src, "purpose")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(purpose);
            medicationObject.add("purpose", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescribed_by", prescribedBy) && GsonFactory.allowSerialize(src, "prescribed_by")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(prescribedBy);
            medicationObject.add("prescribed_by", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "filled_by", filledBy) && GsonFactory.allowSerialize(src, "filled_by")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(filledBy);
            medicationObject.add("filled_by", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "filled_by_phone", filledByPhone) && GsonFactory.allowSerialize(src, "filled_by_phone")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(filledByPhone);
            medicationObject.add("filled_by_phone", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "drug_expires_on", drugExpiresOn) && GsonFactory.allowSerialize(src, "drug_expires_on")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(drugExpiresOn);
            medicationObject.add("drug_expires_on", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "start_on", startOn) && GsonFactory.allowSerialize(src, "start_on")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(startOn);
            medicationObject.add("start_on", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "end_on", endOn) && GsonFactory.allowSerialize(src, "end_on")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(endOn);
            medicationObject.add("end_on", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescription_number", prescriptionNumber) && GsonFactory.allowSerialize(src, "prescription_number")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(prescriptionNumber);
            medicationObject.add("prescription_number", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "prescribed_on", prescribedOn) && GsonFactory.allowSerialize(src, "prescribed_on")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(prescribedOn);
            medicationObject.add("prescribed_on", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "quantity", quantity) && GsonFactory.allowSerialize(src, "quantity")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(quantity);
            medicationObject.add("quantity", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "refills_remaining", refillsRemaining) && GsonFactory.allowSerialize(src, "refills_remaining")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(refillsRemaining);
            medicationObject.add("refills_remaining", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "refills_expire_on", refillsExpireOn) && GsonFactory.allowSerialize(src, "refills_expire_on")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(refillsExpireOn);
            medicationObject.add("refills_expire_on", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        // The key used for the gates and the JSON is "refill_ordered_on", so DirtyFields must mark
        // exactly that name for this field to be sent.
        if (GsonFactory.allowEmpty(dirtyFields, "refill_ordered_on", refillsOrderedOn) && GsonFactory.allowSerialize(src, "refill_ordered_on")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(refillsOrderedOn);
            medicationObject.add("refill_ordered_on", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "last_filled_on", lastFilledOn) && GsonFactory.allowSerialize(src, "last_filled_on")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(lastFilledOn);
            medicationObject.add("last_filled_on", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "remarks", remark) && GsonFactory.allowSerialize(src, "remarks")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(remark);
            medicationObject.add("remarks", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        // active bypasses allowEmpty and allowSerialize. It is sent when there is no dirty
        // tracking or when "active" is marked dirty, and because it is a primitive boolean it is
        // always true or false, never JSON null.
        if (dirtyFields == null || dirtyFields.isDirty("active")) {
            JsonPrimitive boolObject = new JsonPrimitive(active);
            medicationObject.add("active", boolObject);
        }

        // effective is checked only against allowSerialize, not against the dirty fields. It is
        // therefore sent on every serialization the serialize rule permits, as JSON null if the
        // conversion returns null.
        if (GsonFactory.allowSerialize(src, "effective")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(effective);
            medicationObject.add("effective", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }

        // Put links
        boolean isRemindersLinkChanged = dirtyFields != null ? dirtyFields.isDirty("is_reminders_link_changed") : true;
        // With no DirtyFields both link flags default to true, so an untracked model always gets a
        // links block. Otherwise the block is written when either "is_reminders_link_changed" or
        // "is_refill_reminder_link_changed" is marked dirty.
        boolean isRefillRemindersLinkChanged = dirtyFields != null ? dirtyFields.isDirty("is_refill_reminder_link_changed") : true;

        // Both link kinds are written together even when only one flag is set. The links object
        // therefore reflects the model's whole current link state, not just the part that changed.
        if (isRemindersLinkChanged || isRefillRemindersLinkChanged) {
            JsonObject linkObj = new JsonObject();

            // Definition of the array of reminders
            JsonArray remindersArray = new JsonArray();
            // A null links object, a null id list and an empty list all leave the array empty. The
            // "medication_reminders" key is still written in each case, holding an empty array.
            if (links != null && links.getIds() != null && links.getIds().size() > 0) {
                for (String id : links.getIds()) {
                    // Ids keep their list order. A null returned by getPrimitiveFromString is
                    // stored by Gson's JsonArray as a JSON null element.
                    remindersArray.add(GsonFactory.getPrimitiveFromString(id));
                }
            }
            linkObj.add("medication_reminders", remindersArray);
            // Unlike the reminders array, refill_reminder is left out entirely when there is no
            // links object or its id is null or empty. In that case the links object holds only
            // medication_reminders.
            if (links != null && !TextUtils.isEmpty(links.getRefillReminderId())) {
                String refillReminderId = links.getRefillReminderId();
                if (!TextUtils.isEmpty(refillReminderId)) {
                    JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(refillReminderId);
                    linkObj.add("refill_reminder", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
                }
            }
            medicationObject.add("links", linkObj);
        }

        // The scan approval keys use the usual double gate. The JSON key is scan_approved_by_id,
        // while the value comes from getScanApprovedBy.
        if (GsonFactory.allowEmpty(dirtyFields, "scan_approved_by_id", scanApprovedId) && GsonFactory.allowSerialize(src, "scan_approved_by_id")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(scanApprovedId);
            medicationObject.add("scan_approved_by_id", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "scan_approved_at", scanApprovedAt) && GsonFactory.allowSerialize(src, "scan_approved_at")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(scanApprovedAt);
            medicationObject.add("scan_approved_at", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }

        // medicationObject is added to root before the dosage fields are filled in; this still works
        // because it is added by reference, so later adds appear in the output.
        root.add("medication", medicationObject);

        // dosage_quantity and dosage_unit use the same double gate. Adding them after the links
        // and scan keys only places them last in the JsonObject's insertion-ordered output.
        if (GsonFactory.allowEmpty(dirtyFields, "dosage_quantity", dosageQuantity) && GsonFactory.allowSerialize(src, "dosage_quantity")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(dosageQuantity);
            medicationObject.add("dosage_quantity", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "dosage_unit", dosageUnit) && GsonFactory.allowSerialize(src, "dosage_unit")) {
            JsonElement primitiveFromString = GsonFactory.getPrimitiveFromString(dosageUnit);
            medicationObject.add("dosage_unit", (primitiveFromString != null ? primitiveFromString : JsonNull.INSTANCE));
        }

        // The wrapper is returned, not the inner object, so Gson emits {"medication": {...}}
        // wherever this serializer is registered.
        return root;
    }
}
