/*
 * Tests adherence sync against a stub server, driven through SignedUpCarer. The helpers put
 * medications, reminders, doses and their adherence events on the server under the carer's person,
 * the carer syncs and starts the shell, and openAdherence waits for the day list to fill. The
 * first test checks that a dose taken on the server shows checked on the phone. The second ticks
 * and skips doses on the phone, waits for the local database to hold both statuses, runs the sync
 * adapter and compares the server's records. Each test gets a fresh carer from signUp, and stop
 * tears it down.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adherence events made on the server (another carer's phone ticked Grandma's 08:00 dose, which the
 * user added on the server) reach the phone by the app's sync and show in Grandma's adherence day
 * list (shown below the schedule's calendar), with the dose's status; doses ticked taken or skipped on the phone reach the server by the
 * next sync. Grandma is a beloved the server added: her settings carry the time zone the server
 * gives her.
 */
@RunWith(RobolectricTestRunner.class)
public class AdherenceSyncTest {

    /**
     * The signed-up carer with its stub server, person and person id; made anew before each test
     * and stopped after it.
     */
    private SignedUpCarer carer;

    @Before
    public void signUp() throws Exception {
        carer = new SignedUpCarer("adherence.sync@example.com");
    }

    @After
    public void stop() {
        carer.stop();
    }

    @Test
    public void aDoseTakenOnTheServerShowsTakenInTheAdherenceList() throws Exception {
        // One medication with a single daily 08:00 reminder, then today's 08:00 dose already
        // marked taken, all on the server before any sync.
        String medicationId = medicationOnTheServer("Metformin", "08:00");
        dose(medicationId, "Metformin", 8, "taken");

        // The server's records exist before this sync runs, so the sync brings them into the
        // phone's database before the adherence module opens.
        carer.syncAndStartShell();
        AdherenceDayFragment day = openAdherence(1);
        // The screen is drawn while the schedule's pane slides open below the calendar (a moment
        // after it shows); then the day's doses show.
        View screen = day.requireActivity().getWindow().getDecorView();
        // The bitmap matches the window's laid-out size. Forty frames of 100 ms step the main
        // looper through four seconds of simulated time. Each frame draws the whole window, and
        // drawing is what advances the sliding pane's scroll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when the list is wholly clipped or not laid out, so
        // this proves the list is on screen and holds rows.
        assertTrue("the doses show below the calendar", day.mListView.getGlobalVisibleRect(shown) && day.mListView.getChildCount() > 0);

        // A null convertView makes the adapter build a fresh row for position 0, whatever the list
        // itself has laid out.
        View row = day.mListView.getAdapter().getView(0, null, day.mListView);
        assertEquals("Metformin", ((TextView) row.findViewById(R.id.adherence_med_name)).getText().toString());
        assertTrue("the dose shows taken", ((android.widget.CompoundButton) row.findViewById(R.id.adherence_med_checkbox)).isChecked());
    }

    @Test
    public void aDoseTakenAndOneSkippedOnThePhoneShowSoOnTheServerAfterTheSync() throws Exception {
        // Two daily reminders give two doses today, both still unknown, so the phone has something
        // to tick and something to skip.
        String medicationId = medicationOnTheServer("Metformin", "08:00", "20:00");
        String morning = dose(medicationId, "Metformin", 8, "unknown");
        String evening = dose(medicationId, "Metformin", 20, "unknown");
        carer.syncAndStartShell();
        AdherenceDayFragment day = openAdherence(2);

        // The test expects row 0 to be the 08:00 dose and row 1 the 20:00 dose; the wait below
        // checks that pairing against the database.
        day.mListView.getAdapter().getView(0, null, day.mListView).findViewById(R.id.adherence_med_checkbox).performClick();
        day.mListView.getAdapter().getView(1, null, day.mListView).findViewById(R.id.adherence_med_skip).performClick();
        // The clicks' writes may land later than the click returns. Waiting for both statuses in
        // the local database means the sync below finds them there.
        SignedUpCarer.waitFor(() -> "skipped".equals(statusOnThePhone(evening)) && "taken".equals(statusOnThePhone(morning)));
        carer.runTheAppsSyncAdapter();

        // Every adherence_data_points record the server holds for the person, as id to status.
        // Exact map equality also fails on an extra or missing dose.
        Map<String, String> onServer = new HashMap<>();
        for (JsonObject dose : carer.mServer.records(carer.mPersonId, "adherence_data_points")) {
            onServer.put(dose.get("id").getAsString(), dose.get("status").getAsString());
        }
        assertEquals(Map.of(morning, "taken", evening, "skipped"), onServer);
    }

    /** A medication on the server with daily reminders at those times; returns its id. */
    private String medicationOnTheServer(String name, String... remindAts) {
        // Each reminder is stored as its own record first, and the id the server assigns it is
        // collected for the medication's links.
        JsonArray reminderIds = new JsonArray();
        for (String remindAt : remindAts) {
            JsonObject reminder = new JsonObject();
            reminder.addProperty("rrule", "FREQ=DAILY");
            reminder.addProperty("remind_at", remindAt);
            reminderIds.add(carer.mServer.addRecord(carer.mPersonId, "medication_reminders", reminder).get("id").getAsString());
        }
        JsonObject medication = new JsonObject();
        medication.addProperty("name", name);
        medication.addProperty("active", true);
        JsonObject links = new JsonObject();
        links.add("medication_reminders", reminderIds);
        medication.add("links", links);
        // The medication links its reminders by their ids. The id the server gives the medication
        // is returned for the doses to link to.
        return carer.mServer.addRecord(carer.mPersonId, "medications", medication).get("id").getAsString();
    }

    /** Today's dose of that medication at that hour, with its adherence event, on the server; returns the dose's id. */
    private String dose(String medicationId, String name, int hour, String status) {
        // The hour is set on today in the default time zone, then converted to UTC and formatted
        // without milliseconds. For example, hour 8 in a UTC+2 default zone becomes 06:00:00Z on
        // the same day.
        String at = DateTime.now().withTime(hour, 0, 0, 0).toDateTime(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
        JsonObject dose = new JsonObject();
        dose.addProperty("time_stamp", at);
        dose.addProperty("status", status);
        dose.addProperty("medication_name", name);
        JsonObject medicationLink = new JsonObject();
        medicationLink.addProperty("medication", medicationId);
        // The dose links its medication by a bare id, while the event below links its dose through
        // a one-element array built by links.
        dose.add("links", medicationLink);
        String doseId = carer.mServer.addRecord(carer.mPersonId, "adherence_data_points", dose).get("id").getAsString();
        JsonObject event = new JsonObject();
        event.addProperty("time_stamp", at);
        // The event records the default zone, the same zone the hour above was taken in.
        event.addProperty("time_zone", TimeZone.getDefault().getID());
        event.add("links", links("adherence_data_points", doseId));
        carer.mServer.addRecord(carer.mPersonId, "adherence_events", event);
        return doseId;
    }

    /** Opens Grandma's adherence from the shell; returns today's list once it holds that many doses. */
    private AdherenceDayFragment openAdherence(int doses) throws Exception {
        // Asks the shell for the adherence view of the carer's person and returns the
        // AdherenceDayFragment that open finds for it.
        AdherenceDayFragment day = carer.open(ModuleUri.performActionView().forPerson(carer.mPerson.getLocalId()).on("adherence").build(), AdherenceDayFragment.class);
        // The adapter is set only after loading, so null is checked first. The >= check lets extra
        // rows pass.
        SignedUpCarer.waitFor(() -> day.mListView.getAdapter() != null && day.mListView.getAdapter().getCount() >= doses);
        return day;
    }

    private static String statusOnThePhone(String doseId) {
        try {
            // get(0) assumes the dose already has a local row; an id that was never synced throws
            // instead of returning null.
            return Content.get().getBaseDao(AdherenceDataPoint.class).queryForEq("id", doseId).get(0).mStatus;
        } catch (java.sql.SQLException e) {
            // SQLException is checked and can't leave the waitFor supplier, so it is rethrown as
            // an AssertionError that fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Builds {key: [id]}, the array form of a link used by the adherence event.
     */
    private static JsonObject links(String key, String id) {
        JsonObject links = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(id);
        links.add(key, ids);
        return links;
    }
}
