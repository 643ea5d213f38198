/*
 * Predicate that keeps only medication reminders whose label is one of ReminderBucket.labels; any
 * other label returns false.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket

object  ActiveReminderLabelFilter : (MedicationReminder) -> Boolean {
    override fun invoke(reminder: MedicationReminder):  Boolean {
        return reminder.label in ReminderBucket.labels
    }
}
