/*
 * Drives the reminder edit screen end to end under Robolectric, then checks three effects in
 * order: the local database row, the record the fake server holds after the sync adapter runs, and
 * the alarm in the shadowed AlarmManager. Each test builds a new TrackingApp in setup and stops
 * its server afterwards, so no state carries over between tests. The alarm is checked twice on
 * purpose: it must be absent before the sync and present after it.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingApp;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A tracker reminder: Ann opens the weight reminders of Grandma (whom she cares for) from the main
 * shell, adds a reminder and goes back; the daily reminder is stored, the sync the screen asks for
 * sends it to the server, and its alarm is set in Android's AlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingReminderTest {

    /**
     * Fixture rebuilt for every test. It holds the person, the application and the fake server
     * that the assertions read.
     */
    private TrackingApp app;

    @Before
    public void signedUpCaringForGrandma() throws Exception {
        app = TrackingApp.signedUpCaringForGrandma();
    }

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void aReminderAddedIsSavedSentAndScheduled() throws Exception {
        // This is the local id, not the server id. The reminder DAO is queried by person_local_id,
        // while server records are keyed by the person's server id.
        long grandma = app.person.getLocalId();
        app.startShell();
        TrackingRemindersEditFragment edit = app.open(ModuleUri.performActionEdit()
                .forPerson(grandma).on("tracking_reminder").withId("bodyMass").build(), TrackingRemindersEditFragment.class);
        // The inner reminders fragment loads asynchronously. Clicking add before mLoaded is true
        // would act on a list that is not there yet.
        TrackingApp.waitFor(() -> edit.mRemindersFragment != null && edit.mRemindersFragment.mLoaded);

        edit.requireView().findViewById(R.id.list_item_reminder_edit_add_text).performClick();
        assertTrue("a reminder is added", edit.mRemindersFragment.isChanged());
        // The test leaves the screen through the toolbar's back arrow. It then waits for the
        // activity to finish before it reads the database.
        navigationButton(edit.mToolbar).performClick();
        TrackingApp.waitFor(() -> edit.requireActivity().isFinishing());

        List<SampleReminder> stored = Content.get().getBaseDao(SampleReminder.class).queryForEq("person_local_id", grandma);
        assertEquals(1, stored.size());
        assertEquals("bodyMass", stored.get(0).getType());
        assertEquals("FREQ=DAILY", stored.get(0).getRRule());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.application.getSystemService(Context.ALARM_SERVICE));
        // Uses peek rather than get, so the alarm queue stays untouched for the
        // getNextScheduledAlarm call after the sync.
        assertNull("no alarm before the server knows the reminder", alarms.peekNextScheduledAlarm());

        // The sync the screen asks for (Android runs the app's sync adapter) sends it and sets its alarm.
        app.runTheAppsSyncAdapter();
        List<JsonObject> sent = app.server.records(app.person.getId(), "sample_reminders");
        assertEquals(1, sent.size());
        assertEquals("bodyMass", sent.get(0).get("type").getAsString());
        SampleReminder synced = Content.get().getBaseDao(SampleReminder.class).queryForEq("person_local_id", grandma).get(0);
        // A null id and an empty id both count as not yet synced.
        assertFalse("the reminder has its server id", synced.getId() == null || synced.getId().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the reminder's alarm is set", alarm);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    /** The toolbar's back button. */
    private static View navigationButton(Toolbar toolbar) {
        // Returns the first ImageButton child, which is the form the androidx Toolbar uses for its
        // navigation icon. If there is none, the test fails instead of returning null.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("the toolbar has no back button");
    }
}
