/*
 * Gson fills Response from the medication_reminders key, and the getter turns an absent key into
 * an empty list.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the server's answer to people/{id}/medication_reminders, the same
 * {"medication_reminders": [...]} shape the client posts.
 */
public final class MedicationRemindersContract {

    public static class Response {

        @SerializedName("medication_reminders")
        public List<MedicationReminder> mReminders;

        public List<MedicationReminder> getRemindersList() {
            // The empty list is new on each call and is not kept in the field.
            return mReminders == null ? new ArrayList<MedicationReminder>() : mReminders;
        }
    }
}
