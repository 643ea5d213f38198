/*
 * Holds integer identifiers of plural resources, which Android's Resources uses to pick the right
 * wording for a given count of days, hours, minutes or seconds.
 */
package com.evvinex.caredroid.ktx;

public final class R$plurals {
    /**
     * These three fields get their values in the static initializer instead of inline, so they are
     * not compile-time constants: code that reads them loads the field at run time rather than
     * having the number copied in, and they cannot be used as switch case labels.
     */
    public static final int duration_days;
    public static final int duration_hours;
    public static final int duration_minutes;
    /**
     * Relative-time and duration phrases, in full and abbreviated forms, each chosen by count.
     */
    public static final int joda_time_android_abbrev_in_num_days = 2131755026;
    public static final int joda_time_android_abbrev_in_num_hours = 2131755027;
    public static final int joda_time_android_abbrev_in_num_minutes = 2131755028;
    public static final int joda_time_android_abbrev_in_num_seconds = 2131755029;
    public static final int joda_time_android_abbrev_num_days_ago = 2131755030;
    public static final int joda_time_android_abbrev_num_hours_ago = 2131755031;
    public static final int joda_time_android_abbrev_num_minutes_ago = 2131755032;
    public static final int joda_time_android_abbrev_num_seconds_ago = 2131755033;
    public static final int joda_time_android_duration_hours = 2131755034;
    public static final int joda_time_android_duration_minutes = 2131755035;
    public static final int joda_time_android_duration_seconds = 2131755036;
    public static final int joda_time_android_in_num_days = 2131755037;
    public static final int joda_time_android_in_num_hours = 2131755038;
    public static final int joda_time_android_in_num_minutes = 2131755039;
    public static final int joda_time_android_in_num_seconds = 2131755040;
    public static final int joda_time_android_num_days_ago = 2131755041;
    public static final int joda_time_android_num_hours_ago = 2131755042;
    public static final int joda_time_android_num_minutes_ago = 2131755043;
    public static final int joda_time_android_num_seconds_ago = 2131755044;

    static {
        duration_days = 2131755022;
        duration_hours = 2131755023;
        duration_minutes = 2131755024;
    }
}
