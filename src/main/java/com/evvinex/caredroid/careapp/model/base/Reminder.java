/*
 * Declares what alarm scheduling needs from any reminder: an id, a time of day, an optional
 * recurrence rule, a start date and an extra string. CustomReminder is one implementation.
 */
package com.evvinex.caredroid.careapp.model.base;

/**
 * A time of day, optionally repeating by an RFC 5545 rule, at which an alarm reminds the user of
 * something (a medication, a tracker, an onboarding step).
 */
public interface Reminder {

    /**
     * The id the alarm is registered under for this reminder's entity.
     */
    String getId();

    /**
     * The time of day, "HH:mm" (24 hours).
     */
    String getRemindAt();

    /**
     * Takes the time in the same "HH:mm" form that getRemindAt returns.
     */
    void setRemindAt(String remindAt);

    /**
     * The recurrence rule; empty or null for a reminder that fires once.
     */
    String getRRule();

    void setRRule(String rrule);

    /**
     * The ISO date the reminder starts on; null for today.
     */
    String getStartsAt();

    /**
     * Extra data stored with the alarm and handed back when it fires.
     */
    String getExtra();
}
