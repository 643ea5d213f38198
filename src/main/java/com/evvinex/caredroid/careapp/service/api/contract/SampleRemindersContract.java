/*
 * Gson fills Response from the sample_reminders key, and getReminders never returns null.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the server's answer to people/{id}/sample_reminders, the same
 * {"sample_reminders": [...]} shape the client posts.
 */
public final class SampleRemindersContract {

    public static class Response {

        @SerializedName("sample_reminders")
        public List<SampleReminder> mReminders;

        public List<SampleReminder> getReminders() {
            // Without the key, each call gives a new empty list that is not stored, so changes to
            // it are dropped.
            return mReminders == null ? new ArrayList<SampleReminder>() : mReminders;
        }
    }
}
