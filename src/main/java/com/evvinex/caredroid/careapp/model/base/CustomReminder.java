/*
 * Builds a device-local Reminder for one person and stores it as JSON through the internal Gson
 * factory. serialize, deserialize and getExtra all use that one factory, so an alarm's extra can
 * be turned back into an equal reminder.
 */
package com.evvinex.caredroid.careapp.model.base;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.util.UUID;

/**
 * A reminder made on the device rather than synced, for one person: "remind me at 09:00". Its
 * alarm's extra is the reminder itself as JSON, so the plugin that builds the notification can
 * read back whom it is for.
 */
public class CustomReminder implements Reminder {

    @SerializedName("id")
    public String mId;

    @SerializedName("person_id")
    public String mPersonId;

    @SerializedName("remind_at")
    public String mRemindAt;

    @SerializedName("rrule")
    public String mRRule;

    @SerializedName("starts_at")
    public String mStartsAt;

    public CustomReminder() {
    }

    public CustomReminder(String id, String personId, String remindAt, String rrule, String startsAt) {
        mId = id;
        mPersonId = personId;
        mRemindAt = remindAt;
        mRRule = rrule;
        mStartsAt = startsAt;
    }

    /**
     * A reminder firing once, at remindAt ("HH:mm") on the day of date, with a new unique id.
     */
    public static CustomReminder createLocalOneShotAt(String personId, String remindAt, DateTime date) {
        // Keeps only the calendar date of date, as yyyy-MM-dd in date's own time zone, and drops
        // its time of day. rrule is null so the reminder does not repeat, and a random UUID gives
        // the id.
        return new CustomReminder(UUID.randomUUID().toString(), personId, remindAt, null,
                date.toLocalDate().toString(ISODateTimeFormat.date()));
    }

    /**
     * Null for null or empty input, as Gson gives.
     */
    public static CustomReminder deserialize(String json) {
        return GsonFactory.getInternalTypeFactory().fromJson(json, CustomReminder.class);
    }

    public String serialize() {
        // Passes CustomReminder.class explicitly, so an instance of a subclass is written with
        // only these fields.
        return GsonFactory.getInternalTypeFactory().toJson(this, CustomReminder.class);
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    @Override
    public String getRemindAt() {
        return mRemindAt;
    }

    @Override
    public void setRemindAt(String remindAt) {
        mRemindAt = remindAt;
    }

    @Override
    public String getRRule() {
        return mRRule;
    }

    @Override
    public void setRRule(String rrule) {
        mRRule = rrule;
    }

    @Override
    public String getStartsAt() {
        return mStartsAt;
    }

    @Override
    public String getExtra() {
        // Serializes again on each call, so field changes made later show up in the next extra
        // built.
        return serialize();
    }

    @Override
    public String toString() {
        return "CustomReminder [mId=" + mId + ", mPersonId=" + mPersonId + ", mRemindAt=" + mRemindAt + ", mRRule="
                + mRRule + ", mStartsAt=" + mStartsAt + "]";
    }
}
