/*
 * Normalises time zone ids through Joda-Time and falls back to the id as given whenever Joda
 * rejects it.
 */
package com.evvinex.caredroid.utils;

import org.joda.time.DateTimeZone;

/**
 * Settings helpers needing no app classes.
 */
public final class SettingsUtilsPartial {

    private SettingsUtilsPartial() {
    }

    /**
     * @return the canonical id of the time zone (an alias such as "US/Eastern" gives
     * "America/New_York"); an id naming no region, or unknown, is returned as given.
     */
    public static String getCorrectedTimeZone(String timeZoneId) {
        // Returns early because Joda's forID takes null to mean the default zone, which would put
        // the device's zone in place of a missing id.
        if (timeZoneId == null) {
            return null;
        }
        try {
            final String canonical = DateTimeZone.forID(timeZoneId).getID();
            // A canonical id without a slash, such as "UTC", is not used; the caller's id is kept
            // instead.
            return canonical.contains("/") ? canonical : timeZoneId;
        } catch (IllegalArgumentException e) {
            // forID throws this for an id Joda does not know.
            return timeZoneId;
        }
    }
}
