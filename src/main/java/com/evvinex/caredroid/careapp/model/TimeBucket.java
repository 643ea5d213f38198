/*
 * Lets dashboard code group and key cards by each bucket's id, stamp and timing type.
 */
package com.evvinex.caredroid.careapp.model;

/**
 * One time slot of a dashboard card group (for example a tracker reminder at a given time); the id
 * keys the card built for it.
 */
public interface TimeBucket {

    String getId();

    String getStamp();

    TimeBucketType getType();

    boolean isUpcomingBucketHasRemainingAction();
}
