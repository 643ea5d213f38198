/*
 * Syncs one person's medications with the server's people/{id}/medications endpoint and keeps the
 * local medication table and reminder alarms in step with it. The get, post, put and delete calls
 * each build an HttpRequest, attach a handler and run it through HttpExecutor or AppHelper. The
 * BaseModel overloads only cast and forward. MedicationsHandler parses each reply, attaches the
 * listed reminders to their medications and stores them through ContentProcessor. For GET replies
 * only, it then treats local medications and reminder ids missing from the reply as stale: it
 * deletes those rows, unregisters their alarms, and updates module settings and analytics.
 */
package com.evvinex.caredroid.careapp.service.api

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.transition.appendStringSet
import app.helpers.AppHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.MedicationReminderList
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.dao.MedicationDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi
import com.evvinex.caredroid.careapp.service.api.contract.MedicationContract
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionSharedPref
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings
import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences
import org.apache.commons.io.IOUtils

@SuppressLint("LogTagMismatch")
class MedicationApi : BelovedsModuleApi<BaseModel>() {

    /**
     * Maps a medication's server id to its stored row. It is filled from the DAO, then shrunk as
     * the reply names each medication, so what remains is what the server no longer returns.
     */
    class MedicationStaleRefs : HashMap<String, Medication>()

    /**
     * Reminder ids taken from stored medications' links. Ids still linked in the reply are
     * removed, and alarms for the ids left over are unregistered.
     */
    class ReminderStaleRefs : ArrayList<String>()

    companion object {
        /**
         * Loads every medication of the given person that has a server id. Rows without one have
         * not reached the server yet, so they are never offered for deletion. A null or empty
         * query result gives an empty map.
         */
        @JvmStatic
        fun getMedicationStaleRefs(dao: MedicationDao, personLocalId: Long): MedicationStaleRefs {
            val medicationRefs = MedicationStaleRefs()
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("person_local_id", personLocalId).and().isNotNull("id")
            val deletedMedicationRefs = dao.query(queryBuilder.prepare())
            if (deletedMedicationRefs != null && deletedMedicationRefs.size > 0) {
                for (medicationRef in deletedMedicationRefs) {
                    medicationRefs[medicationRef.id] = medicationRef
                }
            }
            return medicationRefs
        }

        /**
         * Flattens the link ids of all given stale medications into one list of reminder ids.
         */
        @JvmStatic
        fun getReminderStaleRefs(medStaleRefs: MedicationStaleRefs): ReminderStaleRefs {
            val reminderStaleRefs = ReminderStaleRefs()
            for (medStaleRef in medStaleRefs.values) {
                val remindersLinks = medStaleRef.links.ids
                reminderStaleRefs.addAll(remindersLinks)
            }
            return reminderStaleRefs
        }

        /**
         * Cancels the alarm registered for each reminder of the medication, keyed by
         * MedicationReminder and the reminder id. A null medication, an empty reminder list, or a
         * reminder with a null or empty id is skipped.
         */
        @JvmStatic
        fun unregisterMedicationAlarms(context: Context, medication: Medication?) {
            if (medication != null) {
                val reminders = medication.reminders
                if (!reminders.isEmpty()) {
                    for (r in reminders) {
                        if (!TextUtils.isEmpty(r.id)) {
                            AlarmManager.unregisterAlarm(context, MedicationReminder::class.java, r.id)
                        }
                    }
                }
            }
        }
    }

    /**
     * Exposed to Java under a separate name. The model must be a Person, or the cast throws
     * ClassCastException.
     */
    @JvmName("getForModel")
    fun get(context: Context, session: Session, parameters: SyncParameters, model: BaseModel): LinkedItems {
        return get(context, session, parameters, model as Person)
    }

    override fun get(context: Context, session: Session, parameters: SyncParameters, person: Person): LinkedItems {
        // If any stored reminder of this person still has no server id, the request is built with
        // mSkipEtag set, so this fetch does not use the etag.
        var shouldLinksLoading = false
        val localMedications = Content.get().getBaseDao(Medication::class.java).queryBuilder().where().eq("person_local_id", person.localId).query()
        for (localMedication in localMedications) {
            if (localMedication.reminders.any { r -> r.id == null }) {
                shouldLinksLoading = true
                break
            }
        }
        val builder = HttpRequest.Builder.newUri()
        builder.mSkipEtag = shouldLinksLoading
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.GET
        builder.append("people")
        builder.append(person.id)
        builder.append("medications")
        val request = builder.build()
        // The handler gets only the person's local id. Its mLinkedItems is what this method
        // returns once execute has run.
        val handler = MedicationsHandler(person.localId)
        request.setHandler(handler)
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
        return handler.mLinkedItems
    }

    /**
     * Casts and forwards. The context and parameters arguments are not used.
     */
    @JvmName("postForModel")
    fun post(context: Context, session: Session, parameters: SyncParameters, model: BaseModel, m: BaseModel): LinkedItems {
        return post(session, model as Person, m as Medication)
    }

    override fun post(context: Context, session: Session, parameters: SyncParameters, person: Person, m: BaseModel): LinkedItems {
        return post(session, person, m as Medication)
    }

    /**
     * Uses the two-argument handler constructor with the medication's local id. The reply goes
     * through the same parse as a GET, but the stale cleanup is skipped because the method is not
     * GET.
     */
    fun post(session: Session, person: Person, medication: Medication): LinkedItems {
        val httpBuilder = HttpRequest.Builder.newUri()
        httpBuilder.mSession = session
        httpBuilder.mMethod = HttpRequest.Method.POST
        val request = AppHelper.buildPersonRequest(httpBuilder, "people", person, "medications")
        request.setHandler(MedicationsHandler(medication.personLocalId, medication.localId))
        request.mContent = medication.serializeForPost()
        request.mPersonId = person.id
        return AppHelper.executeRequest(request)
    }

    @JvmName("putForModel")
    fun put(context: Context, session: Session, parameters: SyncParameters, model: BaseModel, m: BaseModel) {
        put(session, model as Person, m as Medication)
    }

    override fun put(context: Context, session: Session, parameters: SyncParameters, person: Person, m: BaseModel) {
        put(session, person, m as Medication)
    }

    /**
     * Sends the full serialized medication to people/{person id}/medications/{medication id}. The
     * reply is parsed like a POST reply, so no stale cleanup runs.
     */
    fun put(session: Session, person: Person, medication: Medication) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.PUT
        builder.append("people")
        builder.append(person.id)
        builder.append("medications")
        builder.append(medication.id)
        val request = builder.build()
        request.setHandler(MedicationsHandler(medication.personLocalId, medication.localId))
        request.mContent = medication.serializeForPost()
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
    }

    @JvmName("deleteForModel")
    fun delete(context: Context, session: Session, parameters: SyncParameters, model: BaseModel, m: BaseModel) {
        delete(session, model as Person, m as Medication)
    }

    /**
     * Deletes the medication on the server only, since no local row or alarm is removed here. The
     * reply goes to StreaksApi's handler rather than MedicationsHandler.
     */
    fun delete(session: Session, person: Person, medication: Medication) {
        val builder = HttpRequest.Builder.newUri()
        builder.mSession = session
        builder.mMethod = HttpRequest.Method.DELETE
        builder.append("people")
        builder.append(person.id)
        builder.append("medications")
        builder.append(medication.id)
        val request = builder.build()
        request.setHandler(StreaksApi.StreaksHandler(person.localId))
        request.mPersonId = person.id
        HttpExecutor.getInstance().execute(request)
    }

    override fun delete(context: Context, session: Session, parameters: SyncParameters, person: Person, m: BaseModel) {
        delete(session, person, m as Medication)
    }

    /**
     * Parses a medications reply into stored Medication rows. mOwnerId and mBackReferenceId are
     * inherited from BaseJsonHandler, and mLinkedItems is exposed for callers.
     */
    open class MedicationsHandler : BaseJsonHandler {
        @JvmField
        var mLinkedItems = LinkedItems()

        constructor(personLocalId: Long) : super(personLocalId)

        constructor(personLocalId: Long, localId: Long) : super(personLocalId, localId)

        override fun parse(context: Context, request: HttpRequest, response: HttpResponse, content: Content) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("MedicationsHandler", "request=$request")
            }

            val reader = response.mReader
            try {
                val factory = GsonFactory.getModelsFactoryDeserializer()
                val medicationResponse = factory.fromJson(reader, MedicationContract.Response::class.java)
                val medicationDao = content.getBaseDao(Medication::class.java) as MedicationDao
                // Stale candidates are read before any reply row is stored, so they reflect the
                // table as it was before this reply.
                val medicationStaleRefs = getMedicationStaleRefs(medicationDao, mOwnerId)
                val reminderStaleRefs = getReminderStaleRefs(medicationStaleRefs)
                val medications = medicationResponse.medicationList
                val reminders = medicationResponse.reminderList
                val medicationsListButton = medicationResponse.medicationsListButton

                for (medication in medications) {
                    // Reply medications carry no owner, so each one is tied to the handler's
                    // person before it is stored.
                    medication.personLocalId = mOwnerId

                    // Reminders are looked up by id in the reply's top-level reminder list, and a
                    // linked id with no match is dropped. Example: links [r1, r2] with reminders
                    // [r2] give a list holding only r2, while both ids leave the stale list.
                    if (medication.links.haveRemindersLink()) {
                        medication.mReminders = MedicationReminderList()
                        val reminderLinkIdList = medication.links.ids
                        for (reminderId in reminderLinkIdList) {
                            reminderStaleRefs.remove(reminderId)
                            val reminder = if (reminders.size > 0) reminders.firstOrNull { r -> TextUtils.equals(r.id, reminderId) } else null
                            if (reminder != null) {
                                medication.mReminders?.add(reminder)
                            }
                        }

                        // Records the serialized form after the reminders are attached, so the
                        // stored version includes them.
                        medication.contentVersion = medication.serialize()

                        // Remember that this medication now has reminders
                        val preferences: ManagedSharedPreferences = ReminderPromotionSharedPref
                        // Adds the medication id to the "reminders_added" set in the reminder
                        // promotion preferences.
                        preferences.prefs.appendStringSet("reminders_added", medication.id)
                    }

                    // Stores or updates the medication. The callback names the client_ref_id
                    // column and the back reference id for merging, and on merge it keeps the
                    // stored row's clientRefId on the incoming object.
                    ContentProcessor.handle(medicationDao, medication, object : ContentProcessor.ForceMergeCallback<Medication> {
                        override fun columnsForMerge(): Array<String> {
                            return arrayOf("client_ref_id")
                        }

                        override fun localIdForMerge(): Long {
                            return mBackReferenceId
                        }

                        override fun merge(targetObject: Medication, newObject: Medication) {
                            newObject.clientRefId = targetObject.clientRefId
                        }
                    })

                    // Anything still in the map after the loop was not in this reply.
                    medicationStaleRefs.remove(medication.id)
                }

                // Reconciliation runs only for GET. The stale map starts as every server-synced
                // medication of the person, so running this after a POST or PUT reply would delete
                // every medication that reply did not carry. Example: stored A, B and C with a GET
                // returning A and C deletes B and cancels its alarms.
                if (request.mHttpMethod === HttpRequest.Method.GET) {
                    for (toDelete in medicationStaleRefs.values) {
                        medicationDao.deleteById(toDelete.localId)
                        unregisterMedicationAlarms(context, toDelete)
                        ReminderPromotionSharedPref.removeNonEligibleMed(toDelete.id)
                    }

                    // Alarms are cancelled for reminder ids that stored medications linked but no
                    // medication in this reply links, even when the medication itself survives.
                    if (!reminderStaleRefs.isEmpty()) {
                        for (reminderId in reminderStaleRefs) {
                            AlarmManager.unregisterAlarm(context, MedicationReminder::class.java, reminderId)
                        }
                    }

                    // Saves the reply's list-button value in the medications module settings under
                    // the request's person id.
                    val medicationModule = ModulesProvider.getInstance().get("medications")
                    (medicationModule.getModuleSettings<MedicationLocalSettings>() as MedicationLocalSettings).setMedicationsListButton(request.mPersonId, medicationsListButton)

                    trackMedicationRemindersScheduled()
                    // Observers are notified only in the GET branch, after all deletes and alarm
                    // changes.
                    medicationDao.notifyDaoObservers()
                }
            } catch (e: Exception) {
                // Any failure is wrapped in HandlerException, including database errors and the
                // settings cast. The reader is closed either way.
                throw HandlerException(request, "Failed to parse: MedicationsHandler", e)
            } finally {
                IOUtils.closeQuietly(reader)
            }
        }

        /**
         * Counts reminders across every stored medication whose reminder list column is not null,
         * with no person filter. It publishes the total as an analytics people property and
         * swallows any error, so tracking cannot fail the parse.
         */
        fun trackMedicationRemindersScheduled() {
            try {
                val medicationsWithReminders = Content.get().getBaseDao(Medication::class.java).queryBuilder().where().isNotNull("medication_reminders_list").query()
                var numberOfReminders = 0
                for (med in medicationsWithReminders) {
                    numberOfReminders += med.mReminders.size
                }
                Analytics.getInstance().setPeopleProperty("Medication reminders scheduled", numberOfReminders)
            } catch (ignore: Exception) {
            }
        }
    }
}
