/*
 * Each scan in a session is kept as a JSON record holding its session id, scan id and scan type.
 * Subclasses write themselves through serialize(). ScanInfoDeserializer reads the scan_type
 * property and asks Gson to build the matching concrete class from the same JSON.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.UUID;

public abstract class ScanInfo
{

    public static enum ScanType
    {
        MEDICATION_SCAN,
        MEDICATION_UNWARP_SCAN,
        INSURANCE_SCAN,
        DRIVER_LICENCE_SCAN,
        BARCODE_SCAN,
        UNWARP_ORIGINAL_SCAN,
        UNWARP_SCAN

    }

    @Expose
    @SerializedName("scan_type")
    public ScanType mScanType;

    @Expose
    @SerializedName("session_id")
    public String mSessionId;

    @Expose
    @SerializedName("scan_id")
    public String mScanId;

    public ScanInfo(String mSessionId, ScanType scanType)
    {
        // A fresh random UUID for each instance; ScanCache names the scan's .jpg and .info files
        // after it.
        mScanId = String.valueOf(UUID.randomUUID());
        mScanType = scanType;
        this.mSessionId = mSessionId;
    }

    public abstract String serialize();

    public static class ScanInfoDeserializer implements JsonDeserializer
    {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The element is turned back into text so that a second Gson instance can parse it
            // straight into the concrete class chosen below.
            String scanJson = json.toString();
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();

            JsonPrimitive jsonType = json.getAsJsonObject().getAsJsonPrimitive("scan_type");
            String type =  jsonType.getAsString();

            ScanInfo scanInfo = null;

            // Only three types are mapped, and both card types go to CardScanInfo; any other
            // scan_type, such as BARCODE_SCAN, leaves scanInfo null.
            if (type.equals(ScanType.MEDICATION_SCAN.name()))
            {
                scanInfo = builder.create().fromJson(scanJson, MedicationScanInfo.class);
            }
            else if (type.equals(ScanType.INSURANCE_SCAN.name()))
            {
                scanInfo = builder.create().fromJson(scanJson, CardScanInfo.class);
            }
            else if (type.equals(ScanType.DRIVER_LICENCE_SCAN.name()))
            {
                scanInfo = builder.create().fromJson(scanJson, CardScanInfo.class);
            }


            return scanInfo;
        }
    }

    public static long diffTime(long imageTime)
    {
        // The result is the milliseconds elapsed since imageTime: a time taken 1500 ms ago gives
        // 1500, and a time in the future gives a negative value.
        return System.currentTimeMillis() - imageTime;
    }
}
