/*
 * Turns a Sample into a JSON object for sending. The id is written whenever it is present.
 * Timestamp, type and notes are written only when the GsonFactory field checks allow them. The
 * measurements array is built by prepareMeasurement, which decides for each measurement whether it
 * goes out at all and converts its value by the data type found through ProvidedTrackingRegistry.
 * The registry instance must be set before serializing a sample that has a new or dirty
 * measurement, or serialization throws.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer

import android.text.TextUtils
import com.evvinex.caredroid.careapp.ProvidedTrackingRegistry
import com.evvinex.caredroid.careapp.model.DataType
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.model.trackers.Measurement
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

@Suppress("LocalVariableName")
open class SampleSerializer : JsonSerializer<Sample> {

    /**
     * Returns null for a kept measurement that is unchanged, meaning neither it nor its sample is
     * new and it is not dirty, so only changes are sent. A deleted measurement skips the data type
     * lookup and is written with a null value and its type.
     */
    private fun prepareMeasurement(sample: Sample, measurement: Measurement): JsonObject? {
        var valueElement: JsonElement? = null

        if (!measurement.isDeleted) {
            // In case of an update or creation, check the dirty settings.
            if (sample.isNew || measurement.isNew || measurement.isDirty) {
                ProvidedTrackingRegistry.INSTANCE?.let {
                    // getValue throws if the measurement's tracker has no data type provider in
                    // the map.
                    val tracker = it.trackerToDataTypeProviderMap.getValue(measurement.mTracker)
                    val dataType = tracker.getDataType<DataType>(measurement.type)
                    // The data type's valueType picks the JSON kind. A value of 7 under
                    // "zeroToTen" is written as the integer 7 and under "float" as 7.0. Under any
                    // other value type the value goes through getPrimitiveFromString unchanged.
                    when (dataType.valueType) {
                        "float" -> valueElement = GsonFactory.getPrimitiveFromNumber(measurement.value.toFloat())
                        "oneToTen", "number", "zeroToTen" -> valueElement = GsonFactory.getPrimitiveFromNumber(measurement.value.toInt())
                        else -> valueElement = GsonFactory.getPrimitiveFromString(measurement.value)
                    }
                } ?: throw IllegalStateException("Must inject tracking registry info.")
            } else {
                return null
            }
        }

        val measurementObject = JsonObject()
        measurementObject.add("value", valueElement)
        measurementObject.add("type", GsonFactory.getPrimitiveFromString(measurement.type))
        return measurementObject
    }

    override fun serialize(sample: Sample, type: Type, context: JsonSerializationContext): JsonElement {
        // Extract all properties, even not dirty.
        val timestamp = sample.timestamp
        val sampleType = sample.type
        val id = sample.id
        val notes = sample.notes

        val dirtyFields = sample.dirtyFields

        val object_sample = JsonObject()

        // The id skips the dirty-field checks that gate the other fields.
        if (!TextUtils.isEmpty(id)) {
            object_sample.add("id", GsonFactory.getPrimitiveFromString(id))
        }
        if (GsonFactory.allowEmpty(dirtyFields, "timestamp", timestamp) && GsonFactory.allowSerialize(sample, "timestamp")) {
            object_sample.add("timestamp", GsonFactory.getPrimitiveFromString(timestamp))
        }
        if (GsonFactory.allowEmpty(dirtyFields, "type", sampleType) && GsonFactory.allowSerialize(sample, "type")) {
            object_sample.add("type", GsonFactory.getPrimitiveFromString(sampleType))
        }
        if (GsonFactory.allowEmpty(dirtyFields, "notes", notes) && GsonFactory.allowSerialize(sample, "notes")) {
            object_sample.add("notes", GsonFactory.getPrimitiveFromString(notes))
        }
        if (GsonFactory.allowSerialize(sample, "measurements")) {
            val measurementsArray = JsonArray()
            for (measurement in sample.measurements) {
                val measurement_object = prepareMeasurement(sample, measurement)
                // Measurements that prepareMeasurement skips leave no entry, so the array may end
                // up shorter than sample.measurements or empty.
                measurement_object?.let { measurementJson -> measurementsArray.add(measurementJson) }
            }

            // Add the measurements only if there is at least one.
            if (measurementsArray.size() != 0) {
                object_sample.add("measurements", measurementsArray)
            }
        }
        return object_sample
    }
}
