/*
 * Synchronizes a person's medications together with each medication's reminders and its
 * refill-reminder calendar event. On put, reminders are sorted with labelled ones first and edited
 * reminders are pushed through MedicationRemindersApi. The refill reminder is then resolved, and
 * only after that does the base put run. On post, only newly created reminders are sent before the
 * base post. On get, the base fetch runs first; the stored medications for the person are then
 * scanned for refill-reminder links, each linked calendar event is fetched, and alerts are
 * rescheduled.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import android.text.TextUtils

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.content.EventProvider
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.model.CalendarEvent
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao
import com.evvinex.caredroid.careapp.model.dao.MedicationDao
import com.evvinex.caredroid.careapp.service.api.CalendarEventApi
import com.evvinex.caredroid.careapp.service.api.MedicationApi
import com.evvinex.caredroid.careapp.service.api.MedicationRemindersApi
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.service.notification.AlertManager
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector
import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionSharedPref
import com.walmart.caredroid.R

import java.util.Collections

import app.helpers.AppHelper

open class MedicationsConnector
    : BelovedModuleConnector<Person, Medication, MedicationApi>
("MedicationsConnector", MedicationApi(), "person_local_id", true) {

    /*
     * Properties
     */
    @JvmField
    var mRemindersApi = MedicationRemindersApi()
    // Used to post newly created refill-reminder events and to fetch linked ones during get.
    @JvmField
    var mCalendarEventApi = CalendarEventApi()
    // Refill-reminder deletes and updates go through this connector's own delete and put flow
    // rather than straight to the API.
    @JvmField
    var mCalendarConnector = CalendarEventsConnector()

    /*
     * BaseModuleConnector Overrides
     */
    override fun supportedEntities(): Array<String> {
        // Returns the companion array itself, so every call yields the same array object.
        return SUPPORTED_ENTITIES
    }

    override fun onStart(parent: Person) {
        EventProvider.BUS.post(MedicationsSyncEvent.start(parent.localId))
    }

    override fun onFailed(parent: Person, e: Exception) {
        EventProvider.BUS.post(
                MedicationsSyncEvent.failed(
                        parent.localId,
                        CareAppException(
                                "Error while loading the medication for the id=" + parent.localId,
                                e)))
    }

    override fun onFinish(parent: Person) {
        EventProvider.BUS.post(MedicationsSyncEvent.finish(parent.localId))
    }

    /*
     * BelovedModuleConnector Override
     */
    override fun putEntity(context: Context, content: Content, session: Session, additionalParameters: SyncParameters,
            parent: Person, entity: Medication) {
        val reminders = entity!!.reminders
        // Reminders with a label come first
        Collections.sort(reminders, object : Comparator<MedicationReminder> {
            // Compares labels with TextUtils.equals, which treats two null labels as equal;
            // otherwise a non-empty left label sorts first. Example: lhs "Morning" with rhs null
            // gives -1, and lhs null with rhs "Night" gives 1.
            override fun compare(lhs: MedicationReminder, rhs: MedicationReminder): Int {

                if (TextUtils.equals(lhs.label, rhs.label)) {
                    return 0
                }
                if (!TextUtils.isEmpty(lhs.label)) {
                    return -1
                }
                return 1
            }
        })

        // With no reminders, the dirty scan is skipped and only the refill reminder is resolved.
        if (!reminders.isEmpty()) {
            var isDirty = false
            val remindersToCheck = entity.reminders
            // The scan does not stop early; isDirty ends up true if any reminder's operation is
            // not UNCHANGED.
            for (reminder in remindersToCheck) {
                // check dirty flag of reminders
                if (reminder.edition.operation != State.Operation.UNCHANGED) {
                    isDirty = true
                }
            }

            // The edited reminders are sent first, then the refill reminder once per put.
            if (isDirty == true) {
                for (reminder in reminders) {
                    // CREATED reminders are posted and the returned id is linked; reminders that
                    // are UNCHANGED, or in any other state, are skipped.
                    if (reminder.edition.operation === State.Operation.CREATED) {
                        updateMedicationReminderLink(entity, mRemindersApi.post(session, parent, reminder))
                    } else if (reminder.edition.operation === State.Operation.DELETED) {
                        // A deleted reminder is removed on the server, its alarm is unregistered,
                        // and its id is dropped from the medication's links.
                        deleteReminder(context, content, session, additionalParameters, parent, entity, reminder)
                        entity.links.removeReminderId(reminder.id)
                    } else if (reminder.edition.operation === State.Operation.UPDATED) {
                        // An update is applied as a delete followed by a new post, so the old id
                        // is removed before the new server id is added.
                        deleteReminder(context, content, session, additionalParameters, parent, entity, reminder)
                        entity.links.removeReminderId(reminder.id)
                        updateMedicationReminderLink(entity, mRemindersApi.post(session, parent, reminder))
                    }
                }
                // The refill reminder is resolved in every branch, always after the reminder
                // changes.
                resolveRefillReminder(context, content, session, additionalParameters, parent, entity)
            } else {
                resolveRefillReminder(context, content, session, additionalParameters, parent, entity)
            }
        } else {
            resolveRefillReminder(context, content, session, additionalParameters, parent, entity)
        }

        // The base put runs last, once the reminder and refill-reminder links on the entity have
        // been updated.
        super<BelovedModuleConnector>.putEntity(context, content, session, additionalParameters, parent, entity)
    }

    override fun postEntity(context: Context, content: Content, session: Session, additionalParameters: SyncParameters, parent: Person, entity: Medication) {
        val reminders = entity!!.reminders
        if (!reminders.isEmpty()) {
            for (reminder in reminders) {
                // For a new medication only CREATED reminders are sent; other states are ignored.
                if (reminder.edition.operation === State.Operation.CREATED) {
                    updateMedicationReminderLink(entity, mRemindersApi.post(session, parent, reminder))
                }
            }
        }
        super.postEntity(context, content, session, additionalParameters, parent, entity)
    }

    override fun handlePutException(context: Context, content: Content, e: Exception, entity: Medication) {
        // A put rejected with an UnprocessableEntityException that is also a ServerException is
        // not passed on. Instead the local row is saved with its dirty flag, dirty fields and rest
        // status cleared, so it no longer carries pending-change markers. All other exceptions go
        // to the base handler.
        if (e is ServerException && e is UnprocessableEntityException) {
            entity!!.setIsDirty(false)
            entity.dirtyFields = null
            entity.restStatus = null
            dao.update(entity)
        } else {
            super.handlePutException(context, content, e, entity)
        }
    }

    override fun deleteEntity(context: Context, content: Content, session: Session, additionalParameters: SyncParameters?, parent: Person,
            entity: Medication) {
        // Alarms are unregistered before the base delete runs.
        MedicationApi.unregisterMedicationAlarms(context, entity)

        val prefs = ReminderPromotionSharedPref
        // Both preference entries are keyed by the medication id; a null id throws here, before
        // the base delete.
        prefs.removeRemindersAdded(entity!!.id!!)
        prefs.removePromotionDimissed(entity.id!!)

        super.deleteEntity(context, content, session, additionalParameters, parent, entity)
    }

    override fun getEntity(context: Context, content: Content, session: Session, additionalParameters: SyncParameters, parent: Person) {
        // The base fetch runs first; the query below reads whatever is then stored for this
        // person.
        super.getEntity(context, content, session, additionalParameters, parent)

        val refillReminderLinksArrayList = ArrayList<String>()
        val medicationDao = content!!.getBaseDao(Medication::class.java) as MedicationDao
        // A query failure is reported and swallowed; no links are collected, and get continues on
        // to rescheduling alerts.
        try {
            val medications = medicationDao.queryBuilder().where().eq("person_local_id", parent!!.localId).query()
            if (medications != null && !medications.isEmpty()) {
                for (medication in medications) {
                    if (medication.links.haveRefillReminderLink()) {
                        refillReminderLinksArrayList.add(medication.links.refillReminderId)
                    }
                }
            }
        } catch (e: Exception) {
            CareDroidBugReport.report("Failed to query medications", e)
        }

        // Events are fetched one by one; an exception here leaves getEntity before alerts are
        // rescheduled.
        for (refillReminderLink in refillReminderLinksArrayList) {
            mCalendarEventApi.get(session, parent, refillReminderLink)
        }

        // Alerts are rescheduled after the refill-reminder events have been fetched.
        AlertManager.get().schedule()
    }

    override fun broadcastPostException(context: Context, content: Content, e: Exception, entity: Medication) {
        // Failed posts of medications are not broadcast
    }

    override fun broadcastPutException(context: Context, content: Content, e: Exception, entity: Medication) {
        // Only a NotFoundException produces a user-facing notice, which uses the
        // discarded-modification string; no other put error is broadcast here.
        if (e is NotFoundException) {
            AppHelper.postEntityGone(context.getString(R.string.module_medication_sync_modification_discards), EventProvider.BUS)
        }
    }

    // Acts only when the medication has a local refill-reminder link and a stored calendar event
    // whose foreign_link_id matches it. The action taken depends on the link's edition operation.
    fun resolveRefillReminder(context: Context, content: Content, session: Session, additionalParameters: SyncParameters, person: Person,
            medication: Medication) {
        val calendarEventDao = content!!.getBaseDao(CalendarEvent::class.java) as CalendarEventDao
        val refillReminderLink = medication!!.localLinks.refillReminderLink
        if (refillReminderLink != null) {
            val calendarEvent = calendarEventDao.queryBuilder().where().eq("foreign_link_id", refillReminderLink.foreignLink).queryForFirst()
            if (calendarEvent != null) {
                when (refillReminderLink.editionState.operation) {
                    State.Operation.CREATED -> {
                        // The server response may carry linked medications; the one with the same
                        // id as this medication supplies the refill-reminder calendar event id
                        // stored on its links.
                        val linkedItems = mCalendarEventApi.post(session, person, calendarEvent)
                        var medications: MutableList<Medication>
                        if (linkedItems.containsKey(Medication::class.java)) {
                            medications = ArrayList<Medication>()

                            if (linkedItems.containsKey(Medication::class.java)) {
                                medications.addAll(linkedItems[Medication::class.java] as List<Medication>)

                            }

                            for (linkedMedication in medications) {
                                if (TextUtils.equals(linkedMedication.id, medication.id)) {
                                    medication.links.mRefillReminderCalenderEventId = linkedMedication.links.mRefillReminderCalenderEventId
                                }
                            }
                        }
                    }

                    State.Operation.DELETED -> {
                        // The event is deleted through the calendar connector and then removed
                        // locally.
                        val entitiesToRemove = ArrayList<CalendarEvent>()
                        entitiesToRemove.add(calendarEvent)
                        mCalendarConnector.deleteEntities(context, content, session, additionalParameters, person, entitiesToRemove)
                        calendarEventDao.delete(calendarEvent)

                        // Any other local events in the same recurring series are deleted as well;
                        // an empty or null recurring id skips this step.
                        val trackerId = calendarEvent.recurringEventId
                        if (!TextUtils.isEmpty(trackerId)) {
                            val calendarDeleteBuilder = calendarEventDao.deleteBuilder()
                            calendarDeleteBuilder.where().eq("recurring_event_id", trackerId)
                            calendarEventDao.delete(calendarDeleteBuilder.prepare())
                        }
                    }

                    // An updated refill event is handed to the calendar connector's put.
                    State.Operation.UPDATED -> mCalendarConnector.putEntity(context, content, session, additionalParameters, person, calendarEvent)
                    State.Operation.UNCHANGED -> {
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun deleteReminder(context: Context, content: Content, session: Session, additionalParameters: SyncParameters, person: Person,
            medication: Medication, medicationReminder: MedicationReminder?) {
        // A failed server delete goes to handleDeleteException instead of propagating. The finally
        // block unregisters the reminder's local alarm either way, and throws if the reminder is
        // null.
        try {
            mRemindersApi.delete(session, person, medication, medicationReminder)
        } catch (e: Exception) {
            handleDeleteException(content, e, medication)
        } finally {
            AlarmManager.unregisterAlarm(context, MedicationReminder::class.java, medicationReminder!!.id)
        }
    }

    fun updateMedicationReminderLink(medication: Medication?, linkedItems: LinkedItems?) {
        // Only the first MedicationReminder in the linked items is added to the medication's
        // links; if the key is absent or the list is empty, nothing changes. A null linkedItems
        // throws.
        if (linkedItems!!.containsKey(MedicationReminder::class.java)) {
            val medicationReminders = ArrayList<MedicationReminder>()

            if (linkedItems.containsKey(MedicationReminder::class.java)) {
                medicationReminders.addAll(linkedItems[MedicationReminder::class.java] as List<MedicationReminder>)
            }

            if (!medicationReminders.isEmpty()) {
                medication!!.links.addReminderId(medicationReminders[0].id)
            }
        }
    }

    companion object {

        /**
         * Lists both plural and singular names for medications and medication reminders.
         */
        @JvmField
        val SUPPORTED_ENTITIES = arrayOf("medications", "medication_reminders", "medication", "medication_reminder")
    }
}
