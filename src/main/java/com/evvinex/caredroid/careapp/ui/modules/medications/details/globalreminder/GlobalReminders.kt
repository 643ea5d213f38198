/*
 * Holds the global reminders together with the medication they are shown for and its optional
 * status; currentMedication must be assigned before any read.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.evvinex.caredroid.careapp.ui.modules.reminders.MedicationStatus

class GlobalReminders(val globalReminders: List<GlobalReminder>) {
    lateinit var currentMedication : Medication
    var status: MedicationStatus? = null
}
