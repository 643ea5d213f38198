/*
 * Shows the morning, afternoon, evening and bedtime reminder buckets for one medication and turns
 * the user's choices into create, update or delete edits on that medication's reminders.
 * refreshData stores the medication. It then fills the buckets on an IO coroutine and pushes
 * DataLoaded. hasContentChanged and resolveRemindersModifications pair each bucket with the
 * medication's reminder of the same label. They compare the checked flag and serverTime. The
 * second method also applies the edits, logs analytics, and can save and sync. Both methods see no
 * change until refreshData has run, and all of them share the data object.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import androidx.transition.createReminder
import androidx.transition.isPresent
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.queryItemsOf
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.evvinex.caredroid.careapp.ui.modules.reminders.MedicationStatus
import com.evvinex.caredroid.careapp.ui.modules.reminders.ReminderBucket
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.utils.DateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.joda.time.LocalTime

/**
 * analyticsSource is sent as the source property of the added, removed and edited reminder events.
 */
class GlobalReminderPresenter(val analyticsSource: String = "Med details") : BaseCareDroidPresenter() {

    /**
     * Holds one GlobalReminder per bucket in a fixed order. These same instances are changed by
     * refreshData and used as keys in the pairing maps, so they must not be replaced.
     */
    val data = GlobalReminders(listOf(GlobalReminder(ReminderBucket.MorningReminder()), GlobalReminder(ReminderBucket.AfternoonReminder()),
            GlobalReminder(ReminderBucket.EveningReminder()), GlobalReminder(ReminderBucket.BedtimeReminder())).toMutableList())

    /**
     * Set only by refreshData. While it is false, hasContentChanged returns false and
     * resolveRemindersModifications does nothing.
     */
    var medicationProvided = false

    fun hasContentChanged(): Boolean {
        if (!medicationProvided) return false

        val medication = data.currentMedication
        // Each bucket starts paired with null, which means the medication has no reminder with
        // that label.
        val pairedData = data.globalReminders.associateWith { null as MedicationReminder? }.toMutableMap()

        // Reminders with an absent label or a label that is not a bucket label are skipped. If two
        // reminders share a label, the later one replaces the earlier in the map. first throws if
        // a label in ReminderBucket.labels matches none of the four buckets.
        medication.reminders.asSequence()
                .filter { it.label.let { label -> label.isPresent() && label in ReminderBucket.labels } }
                .forEach { reminder ->
                    pairedData.keys.first { it.reminderBucket.label == reminder.label }
                            .let { key -> pairedData[key] = reminder }
                }

        // Example: a checked bucket with no reminder counts as a change. So does an unchecked
        // bucket with a reminder, or a checked bucket whose reminder has remindAt "08:00" while
        // serverTime is "09:00".
        return data.globalReminders.any { globalReminder ->
            val reminder = pairedData[globalReminder]
            (reminder == null && globalReminder.reminderChecked) || (reminder != null && !globalReminder.reminderChecked)
                    || (reminder != null && globalReminder.reminderChecked && reminder.remindAt != globalReminder.serverTime)
        }
    }

    fun refreshData(medication: Medication) {
        medicationProvided = true

        data.currentMedication = medication

        // This runs off the calling thread, and the view only sees the result through the
        // pushState call at the end.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // This only sets checked to true. A bucket with no matching reminder keeps whatever
            // checked value it already had.
            data.currentMedication.reminders.asSequence()
                    .filter { it.label.isPresent() && it.label in ReminderBucket.labels }
                    .forEach { reminder ->
                        data.globalReminders.first { globalReminder -> globalReminder.reminderBucket.label == reminder.label }
                                .reminderChecked = true
                    }

            // If personLocalId is null, no condition is added and the query covers every stored
            // medication.
            val allMedications = queryItemsOf<Medication> {
                where().apply { data.currentMedication.personLocalId?.let { eq("person_local_id", it) } }
            }
            data.globalReminders.forEach { globalReminder ->
                val label = globalReminder.reminderBucket.label
                // Lists the other medications that already use this bucket, sorted by name. The
                // current medication is left out by comparing id.
                globalReminder.associatedMedicationNames = allMedications.asSequence()
                        .filter { medication -> medication.id != data.currentMedication.id && medication.reminders.any { it.label == label } }
                        .sortedBy { it.name }
                        .map { it.name }
                        .toList()
                // The most recently updated medication with this bucket provides the initial time
                for (medication in allMedications.sortedByDescending { it.mUpdateAt }) {
                    // Medications without this bucket are skipped. The loop stops at the most
                    // recently updated one, which can be the current medication. If none match,
                    // initialRemindAt and the local time keep their previous values.
                    val remindAt = medication.reminders.firstOrNull { it.label == label }?.remindAt ?: continue
                    globalReminder.initialRemindAt = remindAt
                    // remindAt must follow the DateUtils.HH_mm pattern or parse throws inside the
                    // coroutine.
                    globalReminder.setLocalTime(LocalTime.parse(remindAt, DateUtils.HH_mm))
                    break
                }
            }

            // Repeats the same person filter to check for any unsynced medication that has a
            // bucket reminder.
            val hasDirtyMedication = queryItemsOf<Medication> {
                where().apply { data.currentMedication.personLocalId?.let { eq("person_local_id", it) } }
            }.any { medication ->
                medication.isDirty && medication.reminders.any { it.label in ReminderBucket.labels }
            }
            // The first matching case wins. A ban on network editing comes first, then a current
            // medication with no id or a dirty flag, then any other dirty medication.
            data.status = when {
                !UiUtils.allowNetworkEdition() -> MedicationStatus.NETWORK_EDIT_NOT_ALLOWED
                data.currentMedication.id.isNullOrEmpty() || data.currentMedication.isDirty -> MedicationStatus.NOT_SYNCED
                hasDirtyMedication -> MedicationStatus.GLOBAL_REMINDER_NOT_SYNCED
                else -> MedicationStatus.OK
            }

            // Buckets can be edited only when the status is OK.
            data.globalReminders.forEach { it.enabled = (data.status == MedicationStatus.OK) }

            pushState(GlobalReminderState.DataLoaded(data))
        }
    }

    fun resolveRemindersModifications(sync: Boolean, save: Boolean): Boolean {
        val hasContentChanged = hasContentChanged()
        if (hasContentChanged) {
            val medication = data.currentMedication
            // Rebuilds the same pairing as hasContentChanged, from the reminders as they are
            // before this call changes them.
            val pairedData = data.globalReminders.associateWith { null as MedicationReminder? }.toMutableMap()

            medication.reminders.asSequence()
                    .filter { it.label.let { label -> label.isPresent() && label in ReminderBucket.labels } }
                    .forEach { reminder ->
                        pairedData.keys.first { it.reminderBucket.label == reminder.label }
                                .let { key -> pairedData[key] = reminder }
                    }

            data.globalReminders.forEach { globalReminder ->
                val reminder = pairedData[globalReminder]
                val creation = reminder == null && globalReminder.reminderChecked
                val deletion = reminder != null && !globalReminder.reminderChecked
                // At most one of these three flags is true for any bucket, so the when below runs
                // at most one branch per bucket.
                val update = reminder != null && globalReminder.reminderChecked && reminder.remindAt != globalReminder.serverTime

                when {
                    creation -> {
                        // The time comes from createReminder. A second, edited event is logged
                        // below only when that time differs from initialRemindAt.
                        val newReminder = createReminder(medication.personId, globalReminder.reminderBucket).apply {
                            edition = State(State.Operation.CREATED)
                        }

                        medication.reminders.add(newReminder)
                        // Storing the new reminder here lets the hasChanged check below see the
                        // creation.
                        pairedData[globalReminder] = newReminder
                        Analytics.builder().itemAdded("Medication reminder").apply {
                            customProperty("Global bucket", newReminder.getAnalyticsLabel())
                            medicationScanUsed(medication.isMedicationScan)
                            source(analyticsSource)
                            customProperty("Time", newReminder.remindAt)
                            trackEvent()
                        }

                        if (globalReminder.initialRemindAt != newReminder.remindAt) {
                            trackItemEdited(medication, newReminder)
                        }
                    }
                    deletion -> {
                        // Deletion only marks the reminder as DELETED. The reminder stays in
                        // medication.reminders.
                        reminder!!.edition = State(State.Operation.DELETED)
                        Analytics.builder().itemRemoved("Medication reminder").apply {
                            customProperty("Global bucket", reminder.getAnalyticsLabel())
                            medicationScanUsed(medication.isMedicationScan)
                            customProperty("Time", reminder.remindAt)
                            source(analyticsSource)
                            trackEvent()
                        }
                    }
                    update -> {
                        reminder!!.edition = State(State.Operation.UPDATED)
                        reminder.apply {
                            remindAt = globalReminder.serverTime
                            // An update also resets the recurrence rule to daily.
                            rRule = "FREQ=DAILY"
                        }
                        trackItemEdited(medication, reminder)
                    }
                }
            }

            val hasChanged = pairedData.values.any {
                // The check reads each paired reminder's edition. This includes reminders left
                // alone in this call whose edition was set to one of these operations earlier.
                it?.edition?.operation?.let { operation -> operation in listOf(State.Operation.CREATED, State.Operation.UPDATED, State.Operation.DELETED) }
                        ?: false
            }
            medication.remindersLinkChanged = hasChanged

            if (save) {
                // Saving happens only when changes were found and save is true. Otherwise the
                // edits stay in memory on the medication.
                Content.get().getSyncableDao(Medication::class.java, false).createOrUpdate(medication)
            }

            if (sync) {
                UiUtils.sync(applicationContext, medication.personLocalId, 2)
            }
        }

        // Reports whether a change was detected. The result does not depend on save or sync.
        return hasContentChanged
    }

    /**
     * Used by the update branch, and by the creation branch when the new time differs from the
     * bucket's initial time.
     */
    fun trackItemEdited(medication: Medication, reminder: MedicationReminder) {
        Analytics.builder().itemEdited("Medication reminder").apply {
            customProperty("Global bucket", reminder.getAnalyticsLabel())
            medicationScanUsed(medication.isMedicationScan)
            customProperty("Time", reminder.remindAt)
            source(analyticsSource)
            trackEvent()
        }
    }

    /**
     * error throws IllegalStateException for any label other than the four buckets. The callers
     * only pass reminders already matched to a bucket.
     */
    fun MedicationReminder.getAnalyticsLabel(): String = when (label) {
        "morning" -> "Morning"
        "afternoon" -> "Afternoon"
        "evening" -> "Evening"
        "bedtime" -> "Bedtime"
        else -> error("Unknown global reminder label")
    }
}
