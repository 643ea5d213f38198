/*
 * Tests the sync adapter end to end against a stub server that is started before and stopped after
 * each test. Each test signs up through the app, which leaves a first sync done, and then adds
 * data on the server side. It then runs the app's sync adapter and checks both the phone's
 * database, read through Content, and the records the server now holds. Because every test gets
 * its own server, records added in one test never show in another.
 */
package com.evvinex.caredroid.careapp.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.MedicalProcedure;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.modules.notes.NotesFragment;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** One sync run by the app's SyncAdapter sends a note made on the phone and brings back one made on the server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void oneSyncSendsTheNoteMadeOnThePhoneAndBringsBackTheOneMadeOnTheServer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SignInTest.signUpThroughTheApp(server, "sync.user@example.com", "secret1");
        Intent next = SignInTest.nextActivity(application);   // the first sync is over
        // Sign-up ends by starting the main shell. Checking for that first makes a failure here
        // point at sign-up, not at sync.
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
        // Someone the user cares for, added on another device, reaches the phone with a first sync.
        String personId = server.addBeloved("sync.user@example.com", "Grandma");
        // The beloved is added after the first sync, so only this second run can bring them to the
        // phone. Without it, the person lookup below finds nothing.
        SignInTest.runTheAppsSyncAdapter(application);
        // The person is looked up by the server id in the id column. queryForFirst gives null when
        // no row matches, and the next assertion catches that.
        Person person = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", personId).queryForFirst();
        assertNotNull("the beloved is on the phone", person);

        // A note written on another device, and one written on the phone (as the note editor saves it).
        JsonObject fromServer = new JsonObject();
        fromServer.addProperty("body", "Written on the web");
        server.addRecord(personId, "notes", fromServer);
        // The note hangs on the person's local row and also carries the server ids of the person
        // and the author. setIsNew(true) marks it as not yet on the server.
        Note note = Note.create(person.getLocalId());
        note.setPersonId(personId);
        note.setAuthorId(server.personIdOf("sync.user@example.com"));
        note.setBody("Written on the phone");
        note.setIsNew(true);
        Content.get().getBaseDao(Note.class).create(note);

        // A single run has to work both ways: it pushes the local note and pulls the server's
        // note.
        SignInTest.runTheAppsSyncAdapter(application);

        assertTrue("the phone's note reached the server", hasBody(server.records(personId, "notes"), "Written on the phone"));
        // The query matches the exact body. A size of exactly 1 also shows that the pulled note
        // was not stored twice.
        List<?> local = Content.get().getBaseDao(Note.class).queryBuilder().where().eq("body", "Written on the web").query();
        assertEquals("the server's note came back", 1, local.size());
    }

    @Test
    public void aFullSyncKeepsTheRecordsOfEachPersonCaredFor() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SignInTest.signUpThroughTheApp(server, "two.beloveds@example.com", "secret1");
        SignInTest.nextActivity(application);   // the first sync is over
        // Two people cared for, each with a surgery on record.
        for (String name : new String[] {"Grandma", "Grandpa"}) {
            JsonObject surgery = new JsonObject();
            surgery.addProperty("type", "Surgery");
            surgery.addProperty("name", name + "'s knee");
            server.addRecord(server.addBeloved("two.beloveds@example.com", name), "medical_procedures", surgery);
        }

        SignInTest.runTheAppsSyncAdapter(application);

        // This counts every procedure on the phone. A count of 2 means neither person's surgery
        // was dropped or overwritten by the other's.
        assertEquals("both surgeries are on the phone", 2, Content.get().getBaseDao(MedicalProcedure.class).queryForAll().size());
    }

    @Test
    public void theShellsPendingSyncWithTheForumsRefusalsKeepsANewUserSignedIn() throws Exception {
        HomeApp app = new HomeApp(server).signUp("pending.user@example.com", "Grandma");
        // The shell's start asks for every pending content type, the forum's among them: it refuses
        // a user who has not joined it (notifications.json: 403).
        app.runRequestedSync(29);

        // A refusal for one content type must not end the session.
        assertFalse("the user is still signed in", SessionController.getInstance().isSessionInvalid());
        FragmentActivity notes = app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("notes").build());
        HomeApp.screen(notes, NotesFragment.class);
        String updateNeeded = app.application.getString(R.string.client_invalid_confirmation_title);
        // Every dialog ever shown is checked, but only one that is still showing with the
        // update-needed title fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no \"" + updateNeeded + "\"", dialog.isShowing() && HomeApp.texts(dialog.getWindow().getDecorView()).contains(updateNeeded));
        }
    }

    /**
     * Returns true if any record has a body field equal to that text. Records without a body are
     * skipped rather than failing on get.
     */
    private static boolean hasBody(List<JsonObject> records, String body) {
        for (JsonObject record : records) {
            if (record.has("body") && body.equals(record.get("body").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
