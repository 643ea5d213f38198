/*
 * Builds a SampleType together with the DataType objects that describe its values. The SampleType
 * fields are parsed first. After that, either each object in the "correlation" array or the whole
 * JSON object is turned into one DataType. getClassForType picks the DataType subclass from the
 * sample type, the "type" member and the "valueType" member. postProcessDataType then sets the
 * tracker type, the enum options and, for unsupported types, the measurement type on the parsed
 * instance.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.SampleType;
import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.trackers.EnumDataType;
import com.evvinex.caredroid.careapp.model.trackers.FloatDataType;
import com.evvinex.caredroid.careapp.model.trackers.HeadacheDurationDataType;
import com.evvinex.caredroid.careapp.model.trackers.HeightDataType;
import com.evvinex.caredroid.careapp.model.trackers.NumberDataType;
import com.evvinex.caredroid.careapp.model.trackers.OneToTenDataType;
import com.evvinex.caredroid.careapp.model.trackers.PainDurationDataType;
import com.evvinex.caredroid.careapp.model.trackers.SleepDurationDataType;
import com.evvinex.caredroid.careapp.model.trackers.TemperatureDataType;
import com.evvinex.caredroid.careapp.model.trackers.UnsupportedDataType;
import com.evvinex.caredroid.careapp.model.trackers.WeightDataType;
import com.evvinex.caredroid.careapp.model.trackers.ZeroToTenDataType;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class SampleTypesDeserializer implements JsonDeserializer<SampleType> {
    /**
     * Specific sample/type pairs are checked before valueType. For example, sample "pain" with
     * type "duration" gives PainDurationDataType, and "headache" with "duration" gives
     * HeadacheDurationDataType, whatever their valueType is.
     */
    private Class<? extends DataType> getClassForType(String sampleType, String dataType, String valueType) {
        if (sampleType.equals("bodyMass") && dataType.equals("bodyMass")) {
            return WeightDataType.class;
        } else if (sampleType.equals("height") && dataType.equals("height")) {
            return HeightDataType.class;
        } else if (sampleType.equals("pain")
                && dataType.equals("duration")) {
            return PainDurationDataType.class;
        } else if (sampleType.equals("sleepDuration")
                && dataType.equals("sleepDuration")) {
            return SleepDurationDataType.class;
        } else if (sampleType.equals("headache")
                && dataType.equals("duration")) {
            return HeadacheDurationDataType.class;
        } else if (sampleType.equals("bodyTemperature")
                && dataType.equals("bodyTemperature")) {
            return TemperatureDataType.class;
        }

        // Any valueType not listed here maps to UnsupportedDataType instead of failing.
        switch (valueType) {
            case "number":
                return NumberDataType.class;
            case "float":
                return FloatDataType.class;
            case "enum":
                return EnumDataType.class;
            case "oneToTen":
                return OneToTenDataType.class;
            case "zeroToTen":
                return ZeroToTenDataType.class;
            default:
                return UnsupportedDataType.class;
        }

    }

    private DataType jsonToType(JsonObject jsonDataType, String sampleType) {
        // Both "type" and "valueType" are required. A missing member gives null, and getAsString
        // then throws NullPointerException.
        final String dataTypeString = jsonDataType.get("type").getAsString();
        final String valueTypeString = jsonDataType.get("valueType").getAsString();
        final Class<? extends DataType> clazz = getClassForType(sampleType, dataTypeString, valueTypeString);
        final DataType dataType = GsonFactory.getCacheFactory().fromJson(jsonDataType, clazz);
        // Post process on class
        postProcessDataType(sampleType, dataTypeString, dataType);
        return dataType;
    }

    private void postProcessDataType(final String sampleType, final String dataTypeString, final DataType dataType) {
        // Every data type receives the owning sample's type, not its own "type" value.
        dataType.setTrackerType(sampleType);
        if (dataType instanceof EnumDataType) {
            final EnumDataType enumDataType = (EnumDataType) dataType;
            // The option list is chosen by sample type. Any other enum sample gets an empty array,
            // never null.
            switch (sampleType) {
                case "seizure":
                    enumDataType.setTypes(SampleTypes.Seizure.Types.ALL);
                    break;
                case "cough":
                    enumDataType.setTypes(SampleTypes.Cough.Types.ALL);
                    break;
                default:
                    enumDataType.setTypes(new String[]{});
                    break;
            }
        }
        // The raw "type" string is kept, since the class UnsupportedDataType alone does not say
        // which measurement it stood for.
        if (dataType instanceof UnsupportedDataType) {
            ((UnsupportedDataType) dataType).setMeasurementType(dataTypeString);
        }
    }

    /**
     * The input must be a JSON object, otherwise getAsJsonObject throws. Data types are added in
     * array order.
     */
    @Override
    public SampleType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Basic creation of SampleType
        final SampleType sampleType = GsonFactory.getCacheFactory().fromJson(json, SampleType.class);
        final String sampleTypeType = sampleType.getType();
        // Correlation is full json member if correlated, otherwise we will use the same json object as before
        final JsonArray correlationsJson = json.getAsJsonObject().getAsJsonArray("correlation");
        // A "correlation" member that is not an array makes getAsJsonArray throw
        // ClassCastException. Non-object elements are skipped, and an empty array adds no data
        // types.
        if (correlationsJson != null) {
            for (JsonElement correlationJson : correlationsJson) {
                if (correlationJson.isJsonObject()) {
                    final DataType dataType = jsonToType(correlationJson.getAsJsonObject(), sampleTypeType);
                    sampleType.addDataType(dataType);
                }
            }
        } else {
            // Without correlations, the top-level object itself supplies "type" and "valueType"
            // for the single data type.
            final DataType dataType = jsonToType(json.getAsJsonObject(), sampleTypeType);
            sampleType.addDataType(dataType);
        }
        return sampleType;
    }
}
