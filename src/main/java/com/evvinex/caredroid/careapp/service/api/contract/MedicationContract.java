/*
 * Gson fills Response by its SerializedName keys. The two list getters never return null, while
 * the button getter returns whatever the answer held, which may be null.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationsListButton;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the server's answer to people/{id}/medications: the medications, the reminders their
 * links point to, and the optional button shown under the medication list.
 */
public final class MedicationContract {

    public static class Response {

        @SerializedName("medications")
        public List<Medication> mMedications;

        @SerializedName("medication_reminders")
        public List<MedicationReminder> mReminders;

        @SerializedName("medications_list_button")
        public MedicationsListButton mMedicationsListButton;

        public List<Medication> getMedicationList() {
            // An absent key gives a new empty list on each call that is not kept in the field, so
            // adding to it changes nothing the Response holds.
            return mMedications == null ? new ArrayList<Medication>() : mMedications;
        }

        public List<MedicationReminder> getReminderList() {
            // This uses the same fallback as the medications: an empty list, not stored, when the
            // answer has no reminders.
            return mReminders == null ? new ArrayList<MedicationReminder>() : mReminders;
        }

        public MedicationsListButton getMedicationsListButton() {
            return mMedicationsListButton;
        }
    }
}
