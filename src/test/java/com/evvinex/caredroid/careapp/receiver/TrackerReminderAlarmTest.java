/*
 * Builds one signed-in user with a daily reminder in the app's local database, then drives three
 * paths that each end with an alarm in Robolectric's shadow AlarmManager: scheduling through
 * AlertManager and firing the alarm, a boot broadcast handed to PlatformReceiverProcessorService,
 * and a time-zone broadcast handled on the test thread. After each broadcast the main looper is
 * idled, because receivers run there and nothing is delivered until it is idled. A new stub server
 * is started before every test and stopped after it, so each test gets its own port.
 */
package com.evvinex.caredroid.careapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.PlatformReceiverProcessorService;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.walmart.caredroid.R;

import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/**
 * A tracker reminder rings: AlertManager sets its alarm, and when Android fires it, AlarmReceiver
 * posts the reminder's notification naming the tracker, with its snooze and record actions. After
 * the phone restarts, the platform's broadcast reaches the app and the reminder's alarm is set again.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerReminderAlarmTest {

    private StubServer mServer;
    private Application mApplication;

    @Before
    public void amyWithATrackerReminder() throws Exception {
        // Port 0 lets the stub server take any free port, and baseUrl reports the port it got. The
        // domain setting then points the app's requests at it.
        mServer = StubServer.start(0);
        SettingsController.getInstance().setDomain(mServer.baseUrl());
        mApplication = RuntimeEnvironment.getApplication();

        // The session is set on SessionController and also stored, serialized, as the user data of
        // an AccountManager account of the app's account type. Code that looks the user up through
        // either place therefore finds the same session.
        Session session = new Session("amy@example.com", "p-amy", "c-amy", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(mApplication).addAccountExplicitly(
                new Account(session.getEmail(), mApplication.getString(R.string.cz_authority_account)), null, userData);

        // Amy and her settings, as the sync stores them.
        Person amy = new Person("p-amy", true);
        // The settings row is keyed by the person's local id, and that id exists only after
        // createOrUpdate has stored the person.
        Content.get().getSyncableDao(Person.class, false).createOrUpdate(amy);
        Settings settings = new Settings(amy.getLocalId());
        // The JVM's default zone is used so the reminder's time of day is read in the same zone
        // that DateTime.now() used below.
        settings.mTimeZone = TimeZone.getDefault().getID();
        Content.get().getBaseDao(Settings.class).create(settings);

        // Her synced daily A1C reminder, due at the start of the next minute.
        SampleReminder reminder = SampleReminder.create(amy.getLocalId());
        reminder.setId("sr-1");
        reminder.mType = "A1C";
        reminder.mRRule = "FREQ=DAILY";
        // The time is one minute ahead, formatted to hours and minutes. At 14:07:45 this gives
        // "14:08", so the next occurrence falls within the coming minute.
        reminder.mRemindAt = DateTime.now().plusMinutes(1).toString("HH:mm");
        Content.get().getBaseDao(SampleReminder.class).create(reminder);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theTrackerReminderPostsItsNotificationWhenItsAlarmFires() throws Exception {
        // Only the SampleReminder type is scheduled, and setup stored just one reminder, so
        // exactly one alarm is expected.
        AlertManager.get().schedule(SampleReminder.class);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the reminder's alarm is set", alarm);
        // The PendingIntent's saved intent must target AlarmReceiver; otherwise sending it below
        // would not reach the code that builds the notification.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the PendingIntent is what Android does when the alarm time comes. Idling the
        // main looper then runs the receiver that was queued.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The expected name is read from the tracker's string resource, so the check follows
        // whatever text the A1C tracker is given.
        String tracker = mApplication.getString(TrackingRegistry.getInstance().getTracker("A1C").mNameResId);
        String title = posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        assertTrue(title, title.contains(tracker));
        // Two actions are expected, with snooze first. The second action's title is not checked.
        assertEquals(2, posted.get(0).actions.length);
        assertEquals(mApplication.getString(R.string.module_tracking_sample_reminders_notification_snooze), posted.get(0).actions[0].title.toString());
    }

    @Test
    public void afterARestartThePlatformBroadcastSetsTheReminderAgain() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        // No alarm exists after setup alone, so any alarm found later was set because of the boot
        // broadcast.
        assertNull(alarms.getNextScheduledAlarm());

        // Android tells the app that the phone has started; the app's receiver hands it to its service.
        mApplication.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts the service. Robolectric records the start intent instead of
        // running the service, so the test builds the service itself from that intent.
        Intent started = shadowOf(mApplication).getNextStartedService();
        assertNotNull("the broadcast is handed on", started);
        assertEquals(PlatformReceiverProcessorService.class.getName(), started.getComponent().getClassName());
        // startCommand hands the work to the service's worker thread, so the alarm appears later
        // and is polled for with waitFor.
        Robolectric.buildService(PlatformReceiverProcessorService.class, started).create().startCommand(0, 1);

        // A one-element array lets the lambda keep the alarm it found, since a lambda can only
        // capture effectively final locals.
        ShadowAlarmManager.ScheduledAlarm[] set = new ShadowAlarmManager.ScheduledAlarm[1];
        assertTrue("the reminder's alarm is set again", SignInTest.waitFor(() -> (set[0] = alarms.getNextScheduledAlarm()) != null));
        assertEquals(AlarmReceiver.class.getName(), shadowOf(set[0].operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aTimeZoneChangeIsHandledThroughAndSetsTheReminderAgain() throws Exception {
        mApplication.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApplication).getNextStartedService();
        assertEquals(PlatformReceiverProcessorService.class.getName(), started.getComponent().getClassName());
        // The service's work, on this thread (not its worker's) so that a failure in it fails the test.
        Robolectric.buildService(PlatformReceiverProcessorService.class, started).create().get().onHandleIntent(started);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        // The alarm is checked right after onHandleIntent returns, with no polling, because that
        // call ran the whole handling on this thread.
        assertNotNull("the reminder's alarm is set again", alarms.getNextScheduledAlarm());
    }
}
