/*
 * Gson fills Response from the calendar events answer by its SerializedName keys, and the two
 * getters treat a missing key differently.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the server's answer to people/{id}/calendar_events: the events, and the medications
 * whose refill reminders they are.
 */
public final class CalendarEventsContract {

    public static class Response {

        @SerializedName("calendar_events")
        public List<CalendarEvent> mCalendarEvents;

        @SerializedName("medications")
        public List<Medication> mMedications;

        /**
         * Never null: an answer without events gives an empty list.
         */
        public List<CalendarEvent> getCalendarEvents() {
            // A missing list gives a new empty one on each call that is not stored in the field,
            // so items added to it are lost.
            return mCalendarEvents == null ? new ArrayList<CalendarEvent>() : mCalendarEvents;
        }

        /**
         * Null when the answer holds no medications.
         */
        public List<Medication> getMedicationList() {
            return mMedications;
        }
    }
}
