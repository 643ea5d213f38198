/*
 * Checks off the main thread whether any non-deleted medication reminder or sample reminder is
 * unsupported, then pushes one view state saying which case holds. The check runs each time a view
 * lifecycle owner is bound, and it can also be called directly. Sample reminders are queried only
 * when no medication reminder was found unsupported.
 */
package com.evvinex.caredroid.careapp.content.presenters

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.isSupported
import com.talmetec.amalia.core.BasePresenter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemindersSupportPresenter : BasePresenter() {


    fun checkIfUnsupported() {
        mainScope.launch {
            withContext(Dispatchers.Default) {
                // Soft-deleted medications are left out by filtering on the is_deleted column.
                val medications = Medication::class.query { qb -> qb.where().eq("is_deleted", false) }

                var unsupportedMedications = false
                medications.forEach {
                    if (it.reminders.isNotEmpty()) {
                        if (it.reminders.any { !it.isSupported() })
                            unsupportedMedications = true

                        if (unsupportedMedications)
                            // return@forEach only moves on to the next medication and does not end
                            // the loop, so the remaining medications are still checked.
                            return@forEach
                    }
                }

                var unsupportedSampleReminders = false
                if (!unsupportedMedications) {
                    val sampleReminders = SampleReminder::class.query { qb -> qb.where().eq("is_deleted", false) }
                    sampleReminders.forEach {
                        if (!it.isSupported()) {
                            unsupportedSampleReminders = true
                            return@forEach
                        }
                    }
                }

                if (unsupportedMedications || unsupportedSampleReminders) {
                    pushState(RemindersSupportViewState.UnsupportedReminder)
                } else {
                    pushState(RemindersSupportViewState.AllRemindersSupported)
                }
            }
        }
    }

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        checkIfUnsupported()
    }
}
