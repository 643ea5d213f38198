/*
 * Describes one measured value of a tracker: its JSON type key, unit, value kind and the warning
 * and error threshold rules. Values are turned into display text based on mValueType. The String
 * overload parses numeric kinds and delegates to the overridable float overload, which by default
 * calls getValueAsString. mTrackerType is not read from JSON; it is assigned once afterwards and
 * combined with mType into a qualified name.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.trackers.ValueRules;
import com.evvinex.caredroid.utils.StringExt;
import com.google.gson.annotations.SerializedName;

public abstract class DataType {

    public static final String TYPE = "type";
    public static final String WARNING = "warning";
    public static final String ERROR = "error";
    public static final String TYPE_FLOAT = "float";
    public static final String UNIT = "unit";
    public static final String TYPE_ENUM = "enum";
    public static final String TYPE_ZERO_TO_TEN = "zeroToTen";
    public static final String TYPE_ONE_TO_TEN = "oneToTen";
    public static final String TYPE_NUMBER = "number";
    public static final String VALUE_TYPE = "valueType";

    @SerializedName(TYPE)
    public String mType;

    public String mName;

    @SerializedName(UNIT)
    public String mUnit;

    @SerializedName(VALUE_TYPE)
    public String mValueType;

    // Error threshold
    @SerializedName(ERROR)
    public ValueRules mError;

    // Warning threshold
    @SerializedName(WARNING)
    public ValueRules mWarning;

    // TrackerType this DataType is acquired from
    public String mTrackerType;

    public String getFormattedValue(String value) {
        // Switching on a null mValueType throws NullPointerException. The four numeric kinds parse
        // the text and reformat it; if parsing fails, the raw text is returned unchanged.
        // TYPE_ENUM and unrecognised kinds also return the input as given.
        switch (mValueType) {
            case TYPE_FLOAT: {
                try {
                    // Goes through the float overload, so a subclass override of
                    // getFormattedValue(float) changes string formatting too.
                    value = getFormattedValue(Float.parseFloat(value));
                } catch (NumberFormatException e) {
                }
            }
            break;
            case TYPE_ENUM:
                break;
            case TYPE_NUMBER:
                try {
                    value = getFormattedValue(Float.parseFloat(value));
                } catch (NumberFormatException e) {
                }
                break;
            case TYPE_ONE_TO_TEN:
                try {
                    value = getFormattedValue(Float.parseFloat(value));
                } catch (NumberFormatException e) {
                }
                break;
            case TYPE_ZERO_TO_TEN:
                try {
                    value = getFormattedValue(Float.parseFloat(value));
                } catch (NumberFormatException e) {
                }
                break;
        }
        return value;
    }

    public String getQualifiedName() {
        // For example, tracker type "bp" and type "systolic" give "bp.systolic"; an unset tracker
        // type gives "null.systolic".
        return mTrackerType + "." + mType;
    }

    public String getTrackerType() {
        return mTrackerType;
    }

    public String getType() {
        return mType;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getValueType() {
        return mValueType;
    }

    public void setTrackerType(String trackerType) {
        // Write-once: the first non-null value sticks, and a later call throws. Setting null
        // leaves it unset.
        if (mTrackerType != null)
            throw new IllegalStateException("Tracker type is already defined!");
        mTrackerType = trackerType;
    }

    public String getFormattedValue(float value) {
        return getValueAsString(value);
    }

    /**
     * Final, so subclasses can change display formatting only through getFormattedValue(float).
     */
    public final String getValueAsString(float value) {
        switch (mValueType) {
            case TYPE_ZERO_TO_TEN:
            case TYPE_ONE_TO_TEN:
            case TYPE_NUMBER:
                // Integer kinds truncate toward zero with the cast, so 7.9 gives "7" and -2.5
                // gives "-2".
                return String.valueOf((int) (value));
            case TYPE_ENUM:
            case TYPE_FLOAT:
            default:
                // Whole values print without decimals, so 5.0 gives "5". Others are formatted to
                // two places with the default locale, so 2.5 gives "2.50" before
                // StringExt.trimZeros runs.
                return Math.round(value) == value ? String.valueOf((int) (value))
                        : StringExt.trimZeros(String.format("%.2f", value));
        }
    }
}
