/*
 * Named string constants that identify tracker kinds at the top level and, in the nested
 * interfaces, the keys of the values each kind records. Interface fields are implicitly public
 * static final, so every entry is a compile-time constant. Some keys repeat across groups:
 * "duration" appears in Pain, Headache and Seizure, "pulseRate" in BloodPressure and
 * BloodOxygenation, and "percentage" in BloodOxygenation and Hiv. A key alone therefore does not
 * tell which tracker it belongs to.
 */
package com.evvinex.caredroid.careapp.model.trackers;

public interface SampleTypes {
    String BLOOD_PRESSURE = "bloodPressure";
    String PAIN = "pain";
    String HEADACHE = "headache";
    String TEMPERATURE = "bodyTemperature";
    String MOOD = "moodOneToTen";
    String SLEEP = "sleepDuration";
    String NAUSEA = "nauseaOneToTen";
    String BODY_MASS = "bodyMass";
    String COUGH = "cough";
    String SEIZURE = "seizure";
    String BLOOD_OXYGENATION = "oxygenSaturation";
    String HEIGHT = "height";
    String HIV = "CD4";
    String A1C = "A1C";
    String INR = "INR";
    String RESPIRATORY_RATE = "respiratoryRate";
    String CHOLESTEROL = "cholesterol";
    String BLOOD_GLUCOSE = "bloodGlucose";

    interface BloodPressure {
        String SYSTOLIC = "systolic";
        String DIASTOLIC = "diastolic";
        String PULSE_RATE = "pulseRate";

        /**
         * Holds only the two pressure keys; PULSE_RATE is left out of this array.
         */
        String[] BLOOD_PRESSURE_TYPES = new String[] { SYSTOLIC, DIASTOLIC};
    }

    interface BloodGlucose {
        String BLOOD_GLUCOSE = "bloodGlucose";
    }
    interface Pain {
        String DURATION = "duration";
        String PAIN_LEVEL = "painLevel";
    }

    /**
     * The level key here is "level", not Pain's "painLevel".
     */
    interface Headache {
        String DURATION = "duration";
        String LEVEL = "level";
    }

    /**
     * Single-value kinds such as this one reuse the top-level tracker string as their only key.
     */
    interface BodyTemperature {
        String TEMPERATURE = "bodyTemperature";
    }

    interface Mood {
        String MOOD = "moodOneToTen";
    }

    interface Sleep {
        String DURATION = "sleepDuration";
    }

    interface Nausea {
        String NAUSEA = "nauseaOneToTen";
    }

    interface BodyMass {
        String BODY_MASS = "bodyMass";
    }

    interface Cough {
        String TYPE = "type";
        String SEVERITY = "severity";

        interface Types {
            String DRY = "dry";
            String WET = "wet";
            String WHOOPING = "whooping";

            /**
             * ALL is a String[] in declaration order, the form EnumDataType.setTypes takes.
             */
            String[] ALL = new String[] { DRY, WET, WHOOPING };
        }
    }

    interface Seizure {
        String TYPE = "type";
        String DURATION = "duration";

        interface Types {
            String GRAND_MAL = "grandMalTonicClonic";
            String ABSENCE = "absence";
            String MYOCLONIC = "myoclonic";
            String CLONIC = "clonic";
            String TONIC = "tonic";
            String ATONIC = "atonic";

            String[] ALL = new String[] { GRAND_MAL, ABSENCE, MYOCLONIC, CLONIC, TONIC, ATONIC };
        }
    }

    interface BloodOxygenation {
        String PERCENTAGE = "percentage";
        String PULSE_RATE = "pulseRate";

        /**
         * Unlike BloodPressure, this array includes the pulse rate key.
         */
        String[] BLOOD_OXYGENATION_TYPES = new String[] { PERCENTAGE, PULSE_RATE };
    }

    interface Height {
        String HEIGHT = "height";
    }

    /**
     * Three keys with no grouping array.
     */
    interface Hiv {
        String VIRAL_LOAD = "viralLoad";
        String PERCENTAGE = "percentage";
        String COUNT= "count";
    }

    interface A1c {
        String A1C = "A1C";
    }

    interface Inr {
        String INR = "INR";
    }

    interface RespiratoryRate {
        String RESPIRATORY_RATE = "respiratoryRate";
    }

    interface Cholestrol {
        String TOTAL = "total";
        String HDL = "hdl";
        String TRIGLYCERIDES = "triglycerides";
        String LDL = "ldl";
        String VLDL = "vldl";

        /**
         * Lists all five cholesterol keys in declaration order.
         */
        String[] CHOLESTROL_TYPES = new String[] { TOTAL, HDL, TRIGLYCERIDES, LDL, VLDL };
    }
}
