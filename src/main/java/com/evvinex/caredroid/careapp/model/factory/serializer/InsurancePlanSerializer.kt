/*
 * Builds the request body for an InsurancePlan, nesting all fields under an insurance_plan key and
 * sending only those that carry a value. Text fields are copied under snake_case keys when
 * non-null and non-empty, and the two Medicare flags whenever they are non-null. Card photo
 * uploads go into a nested card_photo_attributes object gated on the front upload. The
 * serialization context is not used, so every nested value is built by hand through GsonFactory
 * helpers.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class InsurancePlanSerializer : JsonSerializer<InsurancePlan> {

    /**
     * result is the outer wrapper and insurancePlanObject the inner plan; members are filled into
     * the inner object first, and it is attached to the wrapper only at the end.
     */
    override fun serialize(insurancePlan: InsurancePlan, typeOfT: Type, ctx: JsonSerializationContext): JsonElement {
        val result = JsonObject()
        val insurancePlanObject = JsonObject()
        insurancePlan.dirtyFields

        // The ?.isNotEmpty() == true test is false both for null and for an empty string, so
        // neither case produces a key. For example, name = "" and memberId = null leave out name
        // and member_id entirely, and the JSON never carries an explicit empty or null value for
        // these fields.
        if (insurancePlan.insuranceProviderId?.isNotEmpty() == true) {
            insurancePlanObject.add("insurance_provider_id", GsonFactory.getPrimitiveFromString(insurancePlan.insuranceProviderId))
        }

        if (insurancePlan.insuranceProviderOther?.isNotEmpty() == true) {
            insurancePlanObject.add("insurance_provider_other", GsonFactory.getPrimitiveFromString(insurancePlan.insuranceProviderOther))
        }

        if (insurancePlan.insuranceCardId?.isNotEmpty() == true) {
            insurancePlanObject.add("insurance_card_id", GsonFactory.getPrimitiveFromString(insurancePlan.insuranceCardId))
        }

        if (insurancePlan.name?.isNotEmpty() == true) {
            insurancePlanObject.add("name", GsonFactory.getPrimitiveFromString(insurancePlan.name))
        }

        if (insurancePlan.memberId?.isNotEmpty() == true) {
            insurancePlanObject.add("member_id", GsonFactory.getPrimitiveFromString(insurancePlan.memberId))
        }

        if (insurancePlan.groupId?.isNotEmpty() == true) {
            insurancePlanObject.add("group_id", GsonFactory.getPrimitiveFromString(insurancePlan.groupId))
        }

        if (insurancePlan.bin?.isNotEmpty() == true) {
            insurancePlanObject.add("bin", GsonFactory.getPrimitiveFromString(insurancePlan.bin))
        }

        if (insurancePlan.pcn?.isNotEmpty() == true) {
            insurancePlanObject.add("pcn", GsonFactory.getPrimitiveFromString(insurancePlan.pcn))
        }

        if (insurancePlan.rxGroupId?.isNotEmpty() == true) {
            insurancePlanObject.add("rx_group_id", GsonFactory.getPrimitiveFromString(insurancePlan.rxGroupId))
        }

        // Dates such as card_issued_on and effective_on are forwarded as the stored strings, with
        // no parsing or reformatting here.
        if (insurancePlan.cardIssuedOn?.isNotEmpty() == true) {
            insurancePlanObject.add("card_issued_on", GsonFactory.getPrimitiveFromString(insurancePlan.cardIssuedOn))
        }

        if (insurancePlan.insuranceProviderName?.isNotEmpty() == true) {
            insurancePlanObject.add("insurance_provider_name", GsonFactory.getPrimitiveFromString(insurancePlan.insuranceProviderName))
        }

        if (insurancePlan.medicareId?.isNotEmpty() == true) {
            insurancePlanObject.add("medicare_id", GsonFactory.getPrimitiveFromString(insurancePlan.medicareId))
        }

        if (insurancePlan.effectiveOn?.isNotEmpty() == true) {
            insurancePlanObject.add("effective_on", GsonFactory.getPrimitiveFromString(insurancePlan.effectiveOn))
        }

        if (insurancePlan.phoneNumber?.isNotEmpty() == true) {
            insurancePlanObject.add("phone_number", GsonFactory.getPrimitiveFromString(insurancePlan.phoneNumber))
        }

        if (insurancePlan.type?.isNotEmpty() == true) {
            insurancePlanObject.add("type", GsonFactory.getPrimitiveFromString(insurancePlan.type))
        }

        if (insurancePlan.description?.isNotEmpty() == true) {
            insurancePlanObject.add("description", GsonFactory.getPrimitiveFromString(insurancePlan.description))
        }

        // Booleans use let on the nullable value, so false is still written: medicarePartA = false
        // yields "medicare_part_a": false, and only null omits the key.
        insurancePlan.medicarePartA?.let { medicarePartA ->
            insurancePlanObject.add("medicare_part_a", GsonFactory.getPrimitiveFromBoolean(medicarePartA))
        }

        insurancePlan.medicarePartB?.let { medicarePartB ->
            insurancePlanObject.add("medicare_part_b", GsonFactory.getPrimitiveFromBoolean(medicarePartB))
        }

        // The whole card_photo_attributes object depends on the front upload: when the front
        // upload is null or not present, nothing is added, even if a back upload is set.
        insurancePlan.cardPhotoAttributes?.let { insurancePlanAttributes ->
            val frontPhotoTemporaryUpload = insurancePlanAttributes.frontPhotoTemporaryUpload
            if (frontPhotoTemporaryUpload != null && frontPhotoTemporaryUpload.isPresent()) {
                val jsonObject = JsonObject()
                if (insurancePlanAttributes.frontPhotoTemporaryUpload.isPresent()) {
                    jsonObject.add("front_photo_temporary_upload", GsonFactory.getPrimitiveFromString(insurancePlanAttributes.frontPhotoTemporaryUpload))
                }
                // The back upload is optional inside the object; when it is not present, the
                // nested object holds only front_photo_temporary_upload.
                if (insurancePlanAttributes.backPhotoTemporaryUpload.isPresent()) {
                    jsonObject.add("back_photo_temporary_upload", GsonFactory.getPrimitiveFromString(insurancePlanAttributes.backPhotoTemporaryUpload))
                }
                insurancePlanObject.add("card_photo_attributes", jsonObject)
            }
        }
        // The inner object is attached even if no field passed its check, giving
        // {"insurance_plan": {}}.
        result.add("insurance_plan", insurancePlanObject)
        return result
    }

}
