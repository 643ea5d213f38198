/*
 * Formats a seconds count, fractions dropped, using only its largest units: 45 gives "45s", 3600
 * gives "1h", 3900 gives "1h 5m"; leftover seconds are dropped once a full minute is reached.
 */
package com.evvinex.caredroid.careapp.model.trackers;

import com.evvinex.caredroid.careapp.model.DataType;

public abstract class DurationDataType extends DataType {

    @Override
    public String getFormattedValue(float value) {
        long seconds = (long) value;

        int minutes = (int) (seconds / 60);
        int hours = minutes / 60;

        minutes = minutes % 60;
        seconds = (int) seconds % 60;

        if (hours == 0 && minutes == 0) {
            return seconds + "s";
        }
        if (hours == 0) {
            return minutes + "m";
        }
        if (minutes == 0) {
            return hours + "h";
        }
        return hours + "h " + minutes + "m";
    }

}
