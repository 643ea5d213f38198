/*
 * Classifies a dashboard bucket's timing with three values.
 */
package com.evvinex.caredroid.careapp.model;

/**
 * Where a dashboard time bucket falls against now: past due, ready now or still to come.
 */
public enum TimeBucketType {
    /**
     * values() and valueOf know only these three constants; the aliases below are plain static
     * fields.
     */
    EARLIER,
    READY,
    UPCOMING;

    /**
     * The same constants under the names the bucket classes use.
     */
    public static final TimeBucketType Earlier = EARLIER;
    public static final TimeBucketType Ready = READY;
    public static final TimeBucketType Upcoming = UPCOMING;
}
