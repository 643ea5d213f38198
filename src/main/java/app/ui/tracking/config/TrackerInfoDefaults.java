/*
 * Supplies default tracker chart behavior as static methods, each taking the provider first
 * without reading it. getMeasurementConfig derives the selectable types and display names from the
 * tracker's data types, and the value and axis helpers turn measurements into floats and labels.
 * The rest fix defaults: averages shown, target hidden, no footer copy, timestamps kept, and seven
 * time periods with one week preselected.
 */
package app.ui.tracking.config;

import android.content.Context;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.model.DataType;
import com.evvinex.caredroid.careapp.model.trackers.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TrackerInfoDefaults {
    public static MeasurementConfig getMeasurementConfig(TrackerInfoProvider trackerInfoProvider, Tracker tracker, Context context) {
        List<DataType> list = tracker.getDataTypes();
        // Types and names are filled in the same order, so index i of each describes the same data
        // type.
        ArrayList arrayList = new ArrayList(list.size());
        String[] names = new String[list.size()];
        for (int i = 0; i < tracker.getDataTypes().size(); i++) {
            arrayList.add(list.get(i).getType());
            ViewGroupUtilsApi14.getName(list.get(i));
            names[i] = ViewGroupUtilsApi14.getName(list.get(i));
        }
        // The first data type's type becomes the initial selection; a tracker with no data types
        // makes get(0) throw IndexOutOfBoundsException.
        return new MeasurementConfig(arrayList, names, (String) arrayList.get(0));
    }

    public static String getTypeNameFromEnum(TrackerInfoProvider trackerInfoProvider, String type, String enumValue) {
        return TrackingRegistry.getInstance().getEnumName(type, enumValue);
    }

    public static float getValueForMeasurement(TrackerInfoProvider trackerInfoProvider, Measurement measurement, DataType dataType) {
        if (measurement == null) {
            return Float.NaN;
        }
        // Any Java float text parses, e.g. "72.5" gives 72.5f while "abc" gives NaN, so NaN marks
        // both missing and unparseable values and callers can test with Float.isNaN.
        try {
            return Float.parseFloat(measurement.getValue());
        } catch (NumberFormatException unused) {
            return Float.NaN;
        }
    }

    public static String getYAxisFormattedValue(TrackerInfoProvider trackerInfoProvider, Tracker tracker, String measurementType, float value) {
        // The data type is looked up by measurement type in the tracker's map; an unknown type
        // yields an empty label instead of a formatted number.
        DataType dataType = tracker.mDataTypes.get(measurementType);
        return dataType == null ? "" : dataType.getFormattedValue(value);
    }

    public static String[] getSubMeasurementTypesOrDefault(TrackerInfoProvider trackerInfoProvider, String measurementType) {
        // Without sub-measurements the single type stands for itself, e.g. "weight" gives
        // {"weight"}.
        return new String[]{measurementType};
    }

    public static boolean shouldShowAverage(TrackerInfoProvider trackerInfoProvider) {
        return true;
    }

    public static boolean shouldShowTarget(TrackerInfoProvider trackerInfoProvider) {
        return false;
    }

    public static boolean disableTimestamp(TrackerInfoProvider trackerInfoProvider) {
        return false;
    }

    public static String targetsFooterCopy(TrackerInfoProvider trackerInfoProvider, Context context) {
        return null;
    }

    public static String targetsFooterClickablePartCopy(TrackerInfoProvider trackerInfoProvider, Context context) {
        return null;
    }

    public static String targetsFooterClickablePartLink(TrackerInfoProvider trackerInfoProvider, Context context) {
        return null;
    }

    public static Set getSupportedTimePeriods(TrackerInfoProvider trackerInfoProvider) {
        // A new mutable set is built on each call, so a caller may change it without affecting
        // later calls.
        HashSet hashSet = new HashSet();
        hashSet.add(TimePeriod.ONE_DAY);
        hashSet.add(TimePeriod.ONE_WEEK);
        hashSet.add(TimePeriod.ONE_MONTH);
        hashSet.add(TimePeriod.THREE_MONTHS);
        hashSet.add(TimePeriod.SIX_MONTHS);
        hashSet.add(TimePeriod.ONE_YEAR);
        hashSet.add(TimePeriod.ALL);
        return hashSet;
    }

    public static TimePeriod getDefaultTimePeriod(TrackerInfoProvider trackerInfoProvider) {
        return TimePeriod.ONE_WEEK;
    }
}
