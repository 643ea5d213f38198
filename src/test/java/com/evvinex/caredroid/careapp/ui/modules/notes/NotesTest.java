/*
 * Checks that notes synced from the server show in the notes list and open in the viewer, through
 * a SignedUpCarer that owns a stub server, the signed-in person and helpers that open module
 * screens and wait on them. Each test adds note records on the server before syncAndStartShell, so
 * the notes arrive through the app's sync rather than being written to the database. The carer is
 * kept in a field so stopServer can shut its server even when a test fails midway.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.textsOf;
import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.waitFor;
import static org.junit.Assert.assertEquals;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Grandma's notes: two written on another device reach the phone with a sync; her notes list shows
 * both, and tapping one opens its viewer with that note's text.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private SignedUpCarer mCarer;

    @After
    public void stopServer() {
        // Null when a test failed before the carer was created, and then there is no server to
        // stop.
        if (mCarer != null) mCarer.stop();
    }

    @Test
    public void theNotesListShowsTheNotesAndTappingOneOpensItsViewer() throws Exception {
        mCarer = new SignedUpCarer("notes.user@example.com");
        mCarer.mServer.addRecord(mCarer.mPersonId, "notes", note("Wifi password: tulip42"));
        mCarer.mServer.addRecord(mCarer.mPersonId, "notes", note("Doctor: Dr. Rao, Tuesdays"));
        mCarer.syncAndStartShell();

        NotesFragment list = mCarer.open(ModuleUri.performActionView().modal().forPerson(mCarer.mPerson.getLocalId()).on("notes").build(), NotesFragment.class);
        // Both texts must show before the tap, so the adapter has loaded both rows.
        waitFor(() -> textsOf(list.getView()).contains("Wifi password: tulip42") && textsOf(list.getView()).contains("Doctor: Dr. Rao, Tuesdays"));

        // The row is found by its body because this test does not fix the order of the list;
        // position stays -1 when no row matches.
        int position = -1;
        for (int i = 0; i < list.mNotesAdapter.getCount(); i++) {
            if ("Doctor: Dr. Rao, Tuesdays".equals(list.mNotesAdapter.getItem(i).mParent.getBody())) position = i;
        }
        // With a null view, performItemClick still passes the row's position and id to the grid's
        // item click listener.
        list.mNotesGrid.performItemClick(null, position, list.mNotesGrid.getItemIdAtPosition(position));

        NoteViewerFragment viewer = mCarer.await(list.requireActivity(), NoteViewerFragment.class);
        waitFor(() -> "Doctor: Dr. Rao, Tuesdays".contentEquals(viewer.mNoteBody.getText()));
        assertEquals("Doctor: Dr. Rao, Tuesdays", viewer.mNoteBody.getText().toString());
    }

    /** A note written by someone who is not among the person's contacts still opens in its viewer. */
    @Test
    public void aNoteWhoseAuthorIsNoContactOpensInItsViewer() throws Exception {
        mCarer = new SignedUpCarer("notes.stranger@example.com");
        JsonObject o = note("Spare key under the mat");
        // Replaces the author note() set with an id that matches no contact of the person.
        o.addProperty("author_id", "a-former-helper");
        mCarer.mServer.addRecord(mCarer.mPersonId, "notes", o);
        mCarer.syncAndStartShell();

        // The viewer is opened by local id, so the synced row is first looked up by its body.
        Note note = Content.get().getBaseDao(Note.class).queryBuilder().where().eq("body", "Spare key under the mat").queryForFirst();
        NoteViewerFragment viewer = mCarer.open(ModuleUri.performActionViewer().modal().forPerson(mCarer.mPerson.getLocalId())
                .on("notes").withId(note.getLocalId()).build(), NoteViewerFragment.class);
        // Also waits for mNoteLastUpdatedAt to be filled, showing the viewer finished binding even
        // with no author contact.
        waitFor(() -> "Spare key under the mat".contentEquals(viewer.mNoteBody.getText()) && viewer.mNoteLastUpdatedAt.length() > 0);
    }

    /**
     * A server record with only author_id, set to the signed-up user, and body.
     */
    private JsonObject note(String body) {
        JsonObject o = new JsonObject();
        o.addProperty("author_id", mCarer.userId());
        o.addProperty("body", body);
        return o;
    }
}
