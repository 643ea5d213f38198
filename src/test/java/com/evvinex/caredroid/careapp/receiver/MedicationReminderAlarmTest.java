/*
 * Robolectric tests that store a person with one medication reminder, have AlertManager schedule
 * it, then inspect or fire the shadow alarm. Setup starts a stub server, points the settings
 * domain at it, puts a session both in SessionController and in an account, and stores the person,
 * her contact card and settings. Each test then stores a reminder through storeReminder and calls
 * AlertManager.get().schedule(MedicationReminder.class) before reading the shadow AlarmManager.
 * Firing goes through the alarm's PendingIntent plus an idle of the main looper, and the stub
 * server is stopped after every test.
 */
package com.evvinex.caredroid.careapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.walmart.caredroid.R;

import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/**
 * A medication reminder rings: the app's AlertManager sets the reminder's alarm in Android's
 * AlarmManager, and when that alarm's broadcast fires, AlarmReceiver posts the reminder's
 * notification listing the medication.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationReminderAlarmTest {

    /**
     * Started before and stopped after each test, so each test gets a fresh server.
     */
    private StubServer mServer;
    private Application mApplication;
    private Person mAmy;

    @Before
    public void amyWithAMedicationReminder() throws Exception {
        mServer = StubServer.start(0);
        // The domain is set to the stub server's base URL before any data or scheduling happens.
        SettingsController.getInstance().setDomain(mServer.baseUrl());
        mApplication = RuntimeEnvironment.getApplication();

        Session session = new Session("amy@example.com", "p-amy", "c-amy", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // The same session is installed in the controller and stored serialized under "session" in
        // an account of the app's account type.
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(mApplication).addAccountExplicitly(
                new Account(session.getEmail(), mApplication.getString(R.string.cz_authority_account)), null, userData);

        // Amy, her contact card and her settings, as the sync stores them.
        Person amy = new Person("p-amy", true);
        // The person id "p-amy" is the one the contact card and the reminder refer to.
        Content.get().getSyncableDao(Person.class, false).createOrUpdate(amy);
        Contact card = new Contact(amy.getLocalId());
        card.mName = "Amy";
        card.mContactForPersonId = "p-amy";
        card.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(card);
        Settings settings = new Settings(amy.getLocalId());
        // The time zone matches the JVM default that DateTime.now() uses, so the reminder's HH:mm
        // and the test's expected times are read in the same zone.
        settings.mTimeZone = TimeZone.getDefault().getID();
        Content.get().getBaseDao(Settings.class).create(settings);

        mAmy = amy;
    }

    /** Her medication with a synced daily reminder at the given time of day (HH:mm), as the sync stores it. */
    private void storeReminderAt(String remindAt) throws Exception {
        // A daily rule with a null start date.
        storeReminder("FREQ=DAILY", remindAt, null);
    }

    /**
     * Uses fixed ids "r-1" and "m-1"; the reminder is added to the medication's reminders and only
     * the medication is created through its DAO.
     */
    private void storeReminder(String rrule, String remindAt, String startsAt) throws Exception {
        MedicationReminder reminder = MedicationReminder.create();
        reminder.setId("r-1");
        reminder.mPersonId = "p-amy";
        reminder.mRRule = rrule;
        reminder.mRemindAt = remindAt;
        reminder.mStartsAt = startsAt;
        Medication medication = Medication.createSimpleMedication(mAmy, "Lisinopril");
        medication.setId("m-1");
        medication.getReminders().add(reminder);
        Content.get().getBaseDao(Medication.class).create(medication);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theScheduledReminderPostsItsNotificationWhenItsAlarmFires() throws Exception {
        // Due at the start of the next minute.
        storeReminderAt(DateTime.now().plusMinutes(1).toString("HH:mm"));
        AlertManager.get().schedule(MedicationReminder.class);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the reminder's alarm is set", alarm);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Android fires the alarm (due within the minute, which AlarmReceiver accepts as on time).
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Checks the PendingIntent targets AlarmReceiver before sending it.
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        alarm.operation.send();
        // Idling the main looper delivers the broadcast so the receiver has run before
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The expected title is built from the same plural and string resources with a count of 1,
        // so the test doesn't hang on the wording.
        String oneMedication = mApplication.getResources().getQuantityString(R.plurals.medications, 1, 1);
        assertEquals(mApplication.getString(R.string.medication_reminders_notification_title_initial_self, oneMedication),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        CharSequence[] lines = posted.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertNotNull("the notification lists the medications", lines);
        // Trimmed so whitespace around the medication name doesn't matter.
        assertEquals("Lisinopril", lines[0].toString().trim());
    }

    @Test
    public void aWeeklyReminderThatNamesNoWeekdayIsSetForItsStartsWeekday() throws Exception {
        // Weekly from tomorrow at noon, as the web may send it: no BYDAY.
        DateTime due = DateTime.now().plusDays(1).withTime(12, 0, 0, 0);
        // startsAt is tomorrow's date, so if today is Monday the only weekday the reminder can
        // take is Tuesday, and the alarm must be Tuesday at 12:00.
        storeReminder("FREQ=WEEKLY", "12:00", due.toLocalDate().toString());
        AlertManager.get().schedule(MedicationReminder.class);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("the reminder's alarm is set", alarm);
        // An exact match means the alarm went to the start day itself.
        assertEquals(due.getMillis(), alarm.triggerAtTime);
    }

    @Test
    public void anAlarmDeliveredTooEarlyIsSetAgainInsteadOfShown() throws Exception {
        // Due in two hours; Android delivers its alarm now.
        DateTime due = DateTime.now().plusHours(2).withSecondOfMinute(0).withMillisOfSecond(0);
        // Seconds and milliseconds are zeroed so due equals the instant the HH:mm reminder stands
        // for.
        storeReminderAt(due.toString("HH:mm"));
        AlertManager.get().schedule(MedicationReminder.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the reminder's alarm is set", alarm);

        // Sent about two hours before its due time.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // An early delivery posts nothing.
        assertTrue(shadowOf((NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        ShadowAlarmManager.ScheduledAlarm again = alarms.getNextScheduledAlarm();
        assertNotNull("the alarm is set again", again);
        // The new alarm keeps the original due time rather than moving on by a day.
        assertEquals(due.getMillis(), again.triggerAtTime);
    }
}
