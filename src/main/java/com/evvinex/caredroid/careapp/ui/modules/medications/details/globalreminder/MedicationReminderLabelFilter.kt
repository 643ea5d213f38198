/*
 * Predicate that keeps the current medication plus any medication with at least one reminder
 * carrying the given label.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import com.evvinex.caredroid.careapp.model.Medication

class MedicationReminderLabelFilter(val outer: GlobalReminders,private val label : String)  : (Medication) -> Boolean {

    override fun invoke(medication: Medication): Boolean {
       // Reads outer.currentMedication, so it must be set first; an empty reminder list yields
       // false.
       return medication.localId == outer.currentMedication.localId  || medication.reminders.let{
            if (it.isNotEmpty()) {
                return@let it.asSequence().any { reminder ->
                    reminder.label == label
                }
            }
            false
        }

    }
}
