/*
 * Checks when a medication reminder's alarm gets set and when the viewer shows reminders.
 * SignedUpCarer supplies the signed-up person, the stub server, the main shell and sync runs. The
 * first test stores a medication with a new daily reminder through StoreMedicationTask and sees no
 * alarm. After a sync run, the stored medication must hold the server's reminder id and a future
 * AlarmReceiver alarm must be set. The second test adds a medication on the edit screen, hands the
 * modal's result to the shell, syncs and opens the viewer's med info tab to check its schedule and
 * reminder sections.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerTabMedInfo;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A new medication's reminder: the edit screen's store task (StoreMedicationTask) asks for the
 * reminders' alarms when it saves, but a reminder the server has not numbered yet has none; the
 * sync the save starts posts the reminder and the medication, and once the server's ids are stored
 * the medications connector sets the reminder's alarm. A medication added on the edit screen shows
 * its reminders in the viewer once the sync has brought the server's copy back.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationReminderScheduleTest {

    private SignedUpCarer mCarer;

    @Before
    public void signUp() throws Exception {
        mCarer = new SignedUpCarer("reminder.user@example.com");
        mCarer.syncAndStartShell();
        // Read after syncAndStartShell; get(0) needs the person's settings row to exist by then.
        Settings settings = Content.get().getBaseDao(Settings.class).queryForEq("person_local_id", mCarer.mPerson.getLocalId()).get(0);
        settings.mTimeZone = TimeZone.getDefault().getID();
        // The zone is written back with update; changing only the field would alter just this
        // in-memory object.
        Content.get().getBaseDao(Settings.class).update(settings);
    }

    @After
    public void stop() {
        mCarer.stop();
    }

    @Test
    public void aNewMedicationsReminderIsSetOnceTheSyncNumbersIt() throws Exception {
        MedicationReminder reminder = MedicationReminder.create();
        reminder.mEdition = new State(State.Operation.CREATED);
        reminder.mPersonId = mCarer.mPersonId;
        // Daily at 08:00, the rule and time the reminder's alarm is set for.
        reminder.mRRule = "FREQ=DAILY";
        reminder.mRemindAt = "08:00";
        Medication medication = Medication.createSimpleMedication(mCarer.mPerson, "Lisinopril");
        medication.getReminders().add(reminder);
        // Saved as the edit screen saves it.
        new MedicationEditFragment.StoreMedicationTask(mCarer.mApplication, mCarer.mPerson, medication).run();

        // peekNextScheduledAlarm looks at the next alarm without removing it;
        // getNextScheduledAlarm below removes it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mCarer.mApplication.getSystemService(Context.ALARM_SERVICE));
        assertNull("no alarm before the server numbers the reminder", alarms.peekNextScheduledAlarm());

        // Runs the sync adapter, which posts the reminder and medication and stores the server's
        // ids.
        mCarer.runTheAppsSyncAdapter();

        List<JsonObject> onServer = mCarer.mServer.records(mCarer.mPersonId, "medication_reminders");
        // Exactly one server record means the reminder was posted once.
        assertEquals(1, onServer.size());
        Medication stored = Content.get().getBaseDao(Medication.class).queryForEq("name", "Lisinopril").get(0);
        assertFalse(stored.getId() == null || stored.getId().isEmpty());
        // The server's reminder id must be copied into the stored medication's first reminder.
        assertEquals("the stored medication holds the server's reminder", onServer.get(0).get("id").getAsString(), stored.getReminders().get(0).getId());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("the reminder's alarm is set after the sync", alarm);
        // The alarm's PendingIntent must start AlarmReceiver, compared through its saved intent's
        // component class name.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger time is compared with the wall clock, so the alarm must lie in the future.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void aMedicationAddedInTheAppShowsItsRemindersAfterTheSync() throws Exception {
        ModuleUri add = ModuleUri.performActionAdd();
        add.withSource("Medication");
        MedicationEditFragment edit = mCarer.open(add.forPerson(mCarer.mPerson.getLocalId()).on("medications").build(), MedicationEditFragment.class);
        // Typing waits until mDraft exists.
        SignedUpCarer.waitFor(() -> edit.mDraft != null);
        edit.mNameEdit.setText("Metformin");
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        // Held before the modal finishes, since its result is read from it below.
        FragmentActivity modal = edit.requireActivity();
        SignedUpCarer.waitFor(modal::isFinishing);
        // The modal was built apart from the shell, so its intent, result code and result data are
        // handed to the shell explicitly with receiveResult.
        shadowOf(mCarer.mShell).receiveResult(modal.getIntent(), shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());

        mCarer.runTheAppsSyncAdapter();

        Medication stored = Content.get().getBaseDao(Medication.class).queryForEq("name", "Metformin").get(0);
        // A non-empty id shows that the sync stored the server's copy.
        assertFalse("the server numbered it", stored.getId() == null || stored.getId().isEmpty());
        // Opens the viewer for the stored row by its local id and returns its med info tab.
        MedicationViewerTabMedInfo info = mCarer.open(ModuleUri.performActionViewer().forPerson(mCarer.mPerson.getLocalId())
                .on("medications").withId(stored.getLocalId()).build(), MedicationViewerTabMedInfo.class);
        // Waits for the schedule section to be visible before checking the reminder section.
        SignedUpCarer.waitFor(() -> info.mMedScheduleSection.getVisibility() == View.VISIBLE);
        assertEquals("the reminders can be set", View.VISIBLE, info.mGlobalReminderSection.getVisibility());
    }
}
