/*
 * Writes a MedicalProcedure wrapped under a medical_procedure root key, copying six fields
 * unconditionally into the inner object.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class MedicalProcedureSerializer : JsonSerializer<MedicalProcedure> {

    /**
     * Unlike the insurance serializers, this one skips no field: each of the six keys is always
     * written, whatever value getPrimitiveFromString returns for it.
     */
    override fun serialize(medicalProcedure: MedicalProcedure, type: Type?, context: JsonSerializationContext?): JsonElement {
        val result = JsonObject()
        val medicalProcedureObject = JsonObject()

        medicalProcedureObject.add("type", GsonFactory.getPrimitiveFromString(medicalProcedure.type))
        medicalProcedureObject.add("name", GsonFactory.getPrimitiveFromString(medicalProcedure.name))
        // The JSON key is date but its value comes from dateTimeStamp, so the rename happens only
        // here.
        medicalProcedureObject.add("date", GsonFactory.getPrimitiveFromString(medicalProcedure.dateTimeStamp))
        medicalProcedureObject.add("notes", GsonFactory.getPrimitiveFromString(medicalProcedure.notes))
        medicalProcedureObject.add("location", GsonFactory.getPrimitiveFromString(medicalProcedure.location))
        medicalProcedureObject.add("practitioner", GsonFactory.getPrimitiveFromString(medicalProcedure.practitioner))

        result.add(MEDICAL_PROCEDURE_ROOT, medicalProcedureObject)
        return result
    }

    /**
     * The root key has a single definition here; the output takes the shape {"medical_procedure":
     * {...}}.
     */
    companion object {
        const val MEDICAL_PROCEDURE_ROOT = "medical_procedure"
    }
}
