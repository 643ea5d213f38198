/*
 * Syncs a person's sample reminders through the base person-module connector. After each download,
 * it reschedules alerts through AlertManager. An update is carried out as a server delete followed
 * by a fresh post. The reminder's alarm is unregistered in between, whatever the delete's outcome.
 * The start, finish and failed hooks post SampleRemindersSyncEvent messages keyed by the person's
 * local id. Post and put failures raise no event here.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SampleRemindersSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SampleRemindersApi;
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import app.helpers.AppHelper;

public class SampleRemindersConnector extends BelovedModuleConnector<Person, SampleReminder, SampleRemindersApi> {

    public SampleRemindersConnector() {
        super("SampleRemindersConnector", new SampleRemindersApi(), "person_local_id", true);
    }

    /**
     * Failed posts raise nothing here; putEntity below sends its delete errors to
     * handleDeleteException instead.
     */
    @Override
    public void broadcastPostException(final Context context,
                                       final Content content,
                                       final Exception e,
                                       final SampleReminder sampleReminder) {
    }

    @Override
    public void broadcastPutException(final Context context,
                                      final Content content,
                                      final Exception e,
                                      final SampleReminder sampleReminder) {
    }

    @Override
    public void getEntity(final Context context,
                          final Content content,
                          final Session session,
                          final SyncParameters syncParameters,
                          final Person parent) {
        // schedule runs only after the base getEntity returns; if that call throws, alerts are not
        // rescheduled.
        super.getEntity(context, content, session, syncParameters, parent);
        AlertManager.get().schedule();
    }

    @Override
    public void onFailed(Person parent, Exception e) {
        final Person person = parent;
        // The failure is wrapped in a CareAppException whose message ends with the person's local
        // id, and posted as a failed event for that id.
        EventProvider.BUS.post(SampleRemindersSyncEvent.failed(person.getLocalId(),
                new CareAppException(
                AppHelper.appendLocalId(person,
                        AppHelper.newStringBuilder("Error while loading the adherence events for the id=")),
                        e)));
    }

    @Override
    public void onFinish(Person parent) {
        final Person person = parent;
        EventProvider.BUS.post(SampleRemindersSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onStart(Person parent) {
        final Person person = parent;
        EventProvider.BUS.post(SampleRemindersSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void putEntity(final Context context,
                          final Content content,
                          final Session session,
                          final SyncParameters syncParameters,
                          final Person parent,
                          final SampleReminder sampleReminder) {
        final Person person = parent;
        // No put request is sent: the server copy is deleted and the reminder is posted again. For
        // example, a locally edited reminder ends in a delete, an alarm removal and a new post.
        try {
            ((ModuleApi) api).delete(context, session, syncParameters, person, sampleReminder);
        } catch (Exception e) {
            // A failed delete goes to handleDeleteException. Unless that throws, the repost below
            // still happens.
            handleDeleteException(content, e, sampleReminder);
        } finally {
            // In finally, the alarm keyed by SampleReminder and the server id is unregistered
            // whether the delete succeeded or not.
            AlarmManager.unregisterAlarm(context, SampleReminder.class, sampleReminder.getId());
        }
        // This calls the inherited postEntity, so the reminder is created again on the server
        // after the delete attempt.
        postEntity(context, content, session, syncParameters, person, sampleReminder);
    }

}
