/*
 * Builds fixed lookup tables for the tracking UI once, in static blocks, when the class loads:
 * display resources, provider and analytics code per tracker key; a string resource per
 * measurement key; a string resource per enum value; and a palette of graph colors. Measurement
 * and enum keys are composed with name(tracker, part), so a lookup must build its key the same
 * way. All three maps are wrapped unmodifiable, so changing any entry means editing the static
 * blocks.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import com.evvinex.caredroid.careapp.model.trackers.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.A1C.A1CInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4.CD4InfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.INR.INRInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose.BloodGlucoseInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure.BloodPressureInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass.BodyMassInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature.BodyTemperatureInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cholesterol.CholesterolInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cough.CoughInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache.HeadacheInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height.HeightInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen.MoodOneToTenInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen.NauseaOneToTenInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation.OxygenSaturationInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain.PainInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.respiratoryRate.RespiratoryRateInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure.SeizureInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration.SleepDurationInfoProvider;
import com.walmart.caredroid.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.helpers.AppHelper;

/**
 * This class is responsible of providing the resources of the trackers.
 */
public final class TrackingResources implements SampleTypes {

    /**
     * The list of possible graph colors.
     */
    public static final List<Integer> GRAPH_COLORS = Arrays.asList(
            R.color.blue100,
            R.color.pink100,
            R.color.spark100,
            R.color.purple100,
            R.color.orange100
    );

    /**
     * The map of measurement names.
     */
    public static final Map<String, Integer> MEASUREMENT_NAMES;
    /**
     * Labels for individual measurement values, keyed by name(tracker, value) such as
     * name("cough", "dry"). Filled in the second static block.
     */
    public static final Map<String, Integer> ENUM_VALUES;

    /**
     * This is the map of details visual resources by key (from {@link com.evvinex.caredroid.careapp.model.trackers.SampleTypes})
     */
    public static final Map<String, TrackerInfo> TRACKERS;

    static {
        // LinkedHashMap keeps insertion order, so iterating TRACKERS yields bloodGlucose first and
        // cholesterol last, exactly as listed; a HashMap would give an unspecified order. The
        // analytics codes do not follow the listing order, so moving a line changes iteration
        // order without changing any tracker's code.
        Map<String, TrackerInfo> trackers = new LinkedHashMap<String, TrackerInfo>();
        trackers.put("bloodGlucose", new TrackerInfo(R.string.module_tracking_tracker_name_blood_glucose, R.drawable.ic_tracker_icon_glucose, R.string.module_tracking_tracker_desc_blood_glucose, new BloodGlucoseInfoProvider(), 2));
        trackers.put("A1C", new TrackerInfo(R.string.module_tracking_tracker_name_a1c, R.drawable.ic_tracker_icon_a1c, R.string.module_tracking_tracker_desc_a1c, new A1CInfoProvider(), 1));
        trackers.put("bloodPressure", new TrackerInfo(R.string.module_tracking_tracker_name_blood_pressure, R.drawable.ic_tracker_icon_blood_pressure, R.string.module_tracking_tracker_desc_blood_pressure, new BloodPressureInfoProvider(), 3));
        trackers.put("pain", new TrackerInfo(R.string.module_tracking_tracker_name_pain, R.drawable.ic_tracker_icon_pain, R.string.module_tracking_tracker_desc_pain, new PainInfoProvider(), 15));
        trackers.put("headache", new TrackerInfo(R.string.module_tracking_tracker_name_headache, R.drawable.ic_tracker_icon_headache, R.string.module_tracking_tracker_desc_headache, new HeadacheInfoProvider(), 7));
        trackers.put("moodOneToTen", new TrackerInfo(R.string.module_tracking_tracker_name_mood, R.drawable.ic_tracker_icon_mood, R.string.module_tracking_tracker_desc_mood, new MoodOneToTenInfoProvider(), 12));
        trackers.put("bodyTemperature", new TrackerInfo(R.string.module_tracking_tracker_name_temperature, R.drawable.ic_tracker_icon_temperature, R.string.module_tracking_tracker_desc_temperature, new BodyTemperatureInfoProvider(), 4));
        trackers.put("sleepDuration", new TrackerInfo(R.string.module_tracking_tracker_name_sleep, R.drawable.ic_tracker_icon_sleep, R.string.module_tracking_tracker_desc_sleep, new SleepDurationInfoProvider(), 18));
        trackers.put("cough", new TrackerInfo(R.string.module_tracking_tracker_name_cough, R.drawable.ic_tracker_icon_cough, R.string.module_tracking_tracker_desc_cough, new CoughInfoProvider(), 6));
        trackers.put("nauseaOneToTen", new TrackerInfo(R.string.module_tracking_tracker_name_nausea, R.drawable.ic_tracker_icon_nausea, R.string.module_tracking_tracker_desc_nausea, new NauseaOneToTenInfoProvider(), 13));
        trackers.put("bodyMass", new TrackerInfo(R.string.module_tracking_tracker_name_body_mass, R.drawable.ic_tracker_icon_weight, R.string.module_tracking_tracker_desc_body_mass, new BodyMassInfoProvider(), 19));
        trackers.put("seizure", new TrackerInfo(R.string.module_tracking_tracker_name_seizure, R.drawable.ic_tracker_icon_seizure, R.string.module_tracking_tracker_desc_seizure, new SeizureInfoProvider(), 17));
        trackers.put("oxygenSaturation", new TrackerInfo(R.string.module_tracking_tracker_name_blood_oxygenation, R.drawable.ic_tracker_icon_oxygen, R.string.module_tracking_tracker_desc_blood_oxygenation, new OxygenSaturationInfoProvider(), 14));
        trackers.put("height", new TrackerInfo(R.string.module_tracking_tracker_name_height, R.drawable.ic_tracker_icon_height, R.string.module_tracking_tracker_desc_height, new HeightInfoProvider(), 8));
        // The CD4 key uses the hiv title, icon and description resources; lookups must still use
        // "CD4".
        trackers.put("CD4", new TrackerInfo(R.string.module_tracking_tracker_name_hiv, R.drawable.ic_tracker_icon_hiv, R.string.module_tracking_tracker_desc_hiv, new CD4InfoProvider(), 9));
        trackers.put("INR", new TrackerInfo(R.string.module_tracking_tracker_name_inr, R.drawable.ic_tracker_icon_inr, R.string.module_tracking_tracker_desc_inr, new INRInfoProvider(), 10));
        trackers.put("respiratoryRate", new TrackerInfo(R.string.module_tracking_tracker_name_respiratory_rate, R.drawable.ic_tracker_icon_respiratory_rate, R.string.module_tracking_tracker_desc_respiratory_rate, new RespiratoryRateInfoProvider(), 16));
        trackers.put("cholesterol", new TrackerInfo(R.string.module_tracking_tracker_name_cholesterol, R.drawable.ic_tracker_icon_cholesterol, R.string.module_tracking_tracker_desc_cholesterol, new CholesterolInfoProvider(), 5));
        // After wrapping, put or remove throws UnsupportedOperationException, but each TrackerInfo
        // inside can still be changed through its public fields.
        TRACKERS = Collections.unmodifiableMap(trackers);
    }

    static {

        // LinkedHashMap keeps entries in the order the calls add them. Because of the chaining,
        // each resource is paired with the key handed in by the previous step, not with the pair
        // written on its own line. Trace: the first call stores name("bloodGlucose",
        // "bloodGlucose") with the blood glucose name and returns name("A1C", "A1C"); the next
        // call stores that key with the A1C name and returns name("bloodPressure", "systolic").
        Map<String, Integer> measurementNames = new LinkedHashMap<String, Integer>();
        // Each call stores the given key with its resource and returns the next composed key
        String key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_blood_glucose, measurementNames, name("bloodGlucose", "bloodGlucose"), "A1C", "A1C");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_a1c, measurementNames, key, "bloodPressure", "systolic");
        // The systolic resource is stored under name("bloodPressure", "systolic"), the key
        // returned by the line above; the diastolic pair written here is stored by the next call.
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_systolic, measurementNames, key, "bloodPressure", "diastolic");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_diastolic, measurementNames, key, "bloodPressure", "pulseRate");
        // Ends the first chain. The last returned key, name("bloodPressure", "pulseRate"), needs a
        // plain put, because no later call receives it; without this line pulse rate would have no
        // label.
        measurementNames.put(key, R.string.module_tracking_measurement_name_pulse_rate);
        // Starts a second chain from an explicit key, since the previous chain has ended.
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_pain_duration, measurementNames, name("pain", "duration"), "pain", "painLevel");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_pain_level, measurementNames, key, "headache", "duration");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_headache_duration, measurementNames, key, "headache", "level");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_headache_level, measurementNames, key, "moodOneToTen", "moodOneToTen");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_mood, measurementNames, key, "bodyTemperature", "bodyTemperature");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_temperature, measurementNames, key, "sleepDuration", "sleepDuration");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_sleep, measurementNames, key, "nauseaOneToTen", "nauseaOneToTen");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_nausea, measurementNames, key, "cough", "severity");
        // Only the cough type measurement gets its label here; its values (wet, dry, whooping) are
        // labelled in ENUM_VALUES.
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_cough_severity, measurementNames, key, "cough", "type");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_cough_type, measurementNames, key, "bodyMass", "bodyMass");
        // As with cough, seizure type is labelled here and its individual values in ENUM_VALUES.
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_body_mass, measurementNames, key, "seizure", "type");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_seizure_type, measurementNames, key, "seizure", "duration");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_seizure_duration, measurementNames, key, "oxygenSaturation", "percentage");
        // Ends the second chain with the oxygen percentage key. The next line adds oxygen
        // saturation pulse rate directly, reusing the blood pressure pulse rate string under a
        // different key.
        measurementNames.put(key, R.string.module_tracking_measurement_name_oxygen);
        measurementNames.put(name("oxygenSaturation", "pulseRate"), R.string.module_tracking_measurement_name_pulse_rate);
        // Third chain, running from height through the cholesterol values.
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_height, measurementNames, name("height", "height"), "CD4", "count");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_hiv_count, measurementNames, key, "CD4", "percentage");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_hiv_percentage, measurementNames, key, "CD4", "viralLoad");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_hiv_viral_load, measurementNames, key, "INR", "INR");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_inr, measurementNames, key, "respiratoryRate", "respiratoryRate");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_respiratory_rate, measurementNames, key, "cholesterol", "total");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_cholestrol_total, measurementNames, key, "cholesterol", "triglycerides");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_cholestrol_triglycerides, measurementNames, key, "cholesterol", "hdl");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_cholestrol_hdl, measurementNames, key, "cholesterol", "ldl");
        key = AppHelper.putAndResolveName(R.string.module_tracking_measurement_name_cholestrol_ldl, measurementNames, key, "cholesterol", "vldl");
        // Stores the last returned key, name("cholesterol", "vldl"); removing this put leaves vldl
        // without a label.
        measurementNames.put(key, R.string.module_tracking_measurement_name_cholestrol_vldl);
        // Iteration follows the insertion order set by the chains above.
        MEASUREMENT_NAMES = Collections.unmodifiableMap(measurementNames);
        // A plain HashMap used only for lookups, so its iteration order is unspecified. Keys pair
        // the tracker key with the value itself, e.g. name("seizure", "tonic"), not with the
        // measurement part "type".
        Map<String, Integer> enums = new HashMap<String, Integer>();
        enums.put(name("seizure", "grandMalTonicClonic"), R.string.module_tracking_measurement_seizure_grand_mal);
        enums.put(name("seizure", "absence"), R.string.module_tracking_measurement_seizure_absence);
        enums.put(name("seizure", "myoclonic"), R.string.module_tracking_measurement_seizure_myoclonic);
        enums.put(name("seizure", "clonic"), R.string.module_tracking_measurement_seizure_clonic);
        enums.put(name("seizure", "tonic"), R.string.module_tracking_measurement_seizure_tonic);
        enums.put(name("seizure", "atonic"), R.string.module_tracking_measurement_seizure_atonic);
        enums.put(name("cough", "wet"), R.string.module_tracking_measurement_cough_wet);
        enums.put(name("cough", "dry"), R.string.module_tracking_measurement_cough_dry);
        enums.put(name("cough", "whooping"), R.string.module_tracking_measurement_cough_whooping);
        ENUM_VALUES = Collections.unmodifiableMap(enums);
    }

    /**
     * Utility method to compose names like the ones from {@link SampleTypes}.
     */
    public static String name(String key, String measurement) {
        // MEASUREMENT_NAMES and ENUM_VALUES are keyed with this composition. A lookup must pass
        // the same two parts, e.g. name("cough", "wet") for the wet cough label, or it finds no
        // entry.
        return AppHelper.concatThreeStringsPlain(key, ".", measurement);
    }

    /**
     * Holder for one tracker's title, icon and description resource ids, its info provider and its
     * analytics code. All fields are public and mutable.
     */
    public static class TrackerInfo {

        public int mTitleResId;

        public int mIconResId;

        public int mDescriptionResId;

        /**
         * One provider is created per tracker in the static block and shared by every reader of
         * TRACKERS.
         */
        public TrackerInfoProvider mInfoProvider;

        /**
         * Every TRACKERS entry has its own value.
         */
        public int mAnalyticsCode;

        public TrackerInfo(int titleResId, int iconResId, int descriptionResId, TrackerInfoProvider infoProvider, int analyticsCode) {
            mTitleResId = titleResId;
            mIconResId = iconResId;
            mDescriptionResId = descriptionResId;
            mInfoProvider = infoProvider;
            mAnalyticsCode = analyticsCode;
        }

    }

}
