package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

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
 * list, with the dose's status. Grandma is a beloved the server added: her settings carry the time
 * zone the server gives her.
 */
@RunWith(RobolectricTestRunner.class)
public class AdherenceSyncTest {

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
        JsonObject reminder = new JsonObject();
        reminder.addProperty("rrule", "FREQ=DAILY");
        reminder.addProperty("remind_at", "08:00");
        String reminderId = carer.mServer.addRecord(carer.mPersonId, "medication_reminders", reminder).get("id").getAsString();
        JsonObject medication = new JsonObject();
        medication.addProperty("name", "Metformin");
        medication.addProperty("active", true);
        medication.add("links", links("medication_reminders", reminderId));
        String medicationId = carer.mServer.addRecord(carer.mPersonId, "medications", medication).get("id").getAsString();
        String at8 = DateTime.now().withTime(8, 0, 0, 0).toDateTime(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
        JsonObject dose = new JsonObject();
        dose.addProperty("time_stamp", at8);
        dose.addProperty("status", "taken");
        dose.addProperty("medication_name", "Metformin");
        JsonObject medicationLink = new JsonObject();
        medicationLink.addProperty("medication", medicationId);
        dose.add("links", medicationLink);
        String doseId = carer.mServer.addRecord(carer.mPersonId, "adherence_data_points", dose).get("id").getAsString();
        JsonObject event = new JsonObject();
        event.addProperty("time_stamp", at8);
        event.addProperty("time_zone", TimeZone.getDefault().getID());
        event.add("links", links("adherence_data_points", doseId));
        carer.mServer.addRecord(carer.mPersonId, "adherence_events", event);

        carer.syncAndStartShell();
        AdherenceDayFragment day = carer.open(ModuleUri.performActionView().forPerson(carer.mPerson.getLocalId()).on("adherence").build(), AdherenceDayFragment.class);
        SignedUpCarer.waitFor(() -> day.mListView.getAdapter() != null && day.mListView.getAdapter().getCount() > 0);

        View row = day.mListView.getAdapter().getView(0, null, day.mListView);
        assertEquals("Metformin", ((TextView) row.findViewById(R.id.adherence_med_name)).getText().toString());
        assertTrue("the dose shows taken", ((android.widget.CompoundButton) row.findViewById(R.id.adherence_med_checkbox)).isChecked());
    }

    private static JsonObject links(String key, String id) {
        JsonObject links = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(id);
        links.add(key, ids);
        return links;
    }
}
