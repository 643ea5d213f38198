/*
 * Runs the journal against a SignedUpCarer, which holds a test server, the signed-in person and
 * the started shell. Before each test two entries are put on the server for the person and a sync
 * runs before the shell starts, so the phone already holds them; after each test the server is
 * stopped. openList asks the shell for the journal's modal view action and returns the list
 * fragment, and openViewerOf taps a row in it and waits for the viewer to have its post. Checks
 * read the visible texts with textsOf and poll with the shared waitFor, since loading and syncing
 * finish after the action that starts them.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.textsOf;
import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The journal of someone a signed-up user cares for: entries written on another device reach the
 * phone with a sync; the person's journal list shows them, tapping one opens its viewer; an entry
 * written on the phone reaches the server, and two comments written on it in its viewer are stored,
 * listed, and reach the server with the next sync; one deleted there leaves the phone and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalsTest {

    private SignedUpCarer mCarer;

    @Before
    public void twoEntriesOnTheServer() throws Exception {
        mCarer = new SignedUpCarer("journal.user@example.com");
        // Entries go under the person id in the "journal_entries" collection; entry builds their
        // JSON.
        mCarer.mServer.addRecord(mCarer.mPersonId, "journal_entries", entry("Walked to the park", "2026-12-01T09:00:00Z"));
        mCarer.mServer.addRecord(mCarer.mPersonId, "journal_entries", entry("Slept well", "2026-12-02T09:00:00Z"));
        // Syncing before the shell starts means the list reads entries that are already local.
        mCarer.syncAndStartShell();
    }

    @After
    public void stopServer() {
        mCarer.stop();
    }

    @Test
    public void theJournalListShowsTheSavedEntries() throws Exception {
        JournalsFragment list = openList();
        waitFor(() -> textsOf(list.getView()).containsAll(List.of("Walked to the park", "Slept well")));
        // An adapter count of exactly two shows the sync stored each server entry once.
        assertEquals(2, list.mJournalsAdapter.getCount());
    }

    @Test
    public void tappingAnEntryOpensItsViewer() throws Exception {
        JournalViewerFragment viewer = openViewerOf("Walked to the park");
        waitFor(() -> textsOf(viewer.getView()).contains("Walked to the park"));
        // The viewer shows only the tapped entry, not the rest of the journal.
        assertFalse(textsOf(viewer.getView()).contains("Slept well"));
    }

    @Test
    public void twoCommentsOnAnEntryWrittenOnThePhoneAreStoredAndReachTheServer() throws Exception {
        // The entry is written on the phone and reaches the server with a sync.
        mCarer.mShell.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(mCarer.mPerson.getLocalId()).on("journal").build());
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent it consumed from the
        // started-activity queue.
        waitFor(() -> (opened[0] = shadowOf(mCarer.mApplication).getNextStartedActivity()) != null);
        FragmentActivity modal = (FragmentActivity) SignedUpCarer.launch(opened[0]);
        JournalEditFragment edit = mCarer.await(modal, JournalEditFragment.class);
        // The draft must exist before the text is set, as in JournalEditTest.
        waitFor(() -> edit.mDraft != null);
        edit.mEditView.setText("Breakfast in the garden");
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        waitFor(modal::isFinishing);
        // The modal's result reaches the shell, as Android hands it back.
        shadowOf(mCarer.mShell).receiveResult(opened[0], shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        // This sync uploads the new entry; without it the entry would have no server id for the
        // comments to point to.
        mCarer.runTheAppsSyncAdapter();

        JournalViewerFragment viewer = openViewerOf("Breakfast in the garden");
        // The entry is found by its body because the test never learned its local id.
        Journal entry = Content.get().getBaseDao(Journal.class).queryBuilder().where().eq("body", "Breakfast in the garden").queryForFirst();
        for (String comment : List.of("Good for you!", "Was it sunny?")) {
            viewer.mPostCommentEdit.setText(comment);
            viewer.mPostCommentSendBton.performClick();
            // The field clearing shows the send was taken, and the text then appearing shows it is
            // listed; finishing one comment before typing the next keeps the two sends apart.
            waitFor(() -> "".equals(viewer.mPostCommentEdit.getText().toString()));
            waitFor(() -> textsOf(viewer.getView()).contains(comment));
        }
        List<Comment> stored = Content.get().getBaseDao(Comment.class).queryForEq("journal_entry_local_id", entry.getLocalId());
        assertEquals(2, stored.size());

        // This second sync pushes the two comments.
        mCarer.runTheAppsSyncAdapter();
        // The entry is reloaded because the object in hand predates the sync that gave it a server
        // id.
        entry = Content.get().getBaseDao(Journal.class).queryForId(entry.getLocalId());
        assertNotNull("the entry has its server id", entry.getId());
        List<JsonObject> onServer = mCarer.mServer.records(mCarer.mPersonId, "comments");
        // The server's records are the failure message, so a wrong count shows what arrived.
        assertEquals(onServer.toString(), 2, onServer.size());
        // Each comment must reference the entry's server id, not its local one.
        for (JsonObject comment : onServer) assertEquals(entry.getId(), comment.get("journal_entry_id").getAsString());
        // Compared as sets because the server's order of records is not fixed.
        assertEquals(Set.of("Good for you!", "Was it sunny?"), Set.of(onServer.get(0).get("body").getAsString(), onServer.get(1).get("body").getAsString()));
    }

    @Test
    public void aCommentDeletedInTheViewerLeavesThePhoneAndTheServer() throws Exception {
        JsonObject comment = new JsonObject();
        // The comment points at the seeded entry's server id, found by body; get() throws if no
        // such entry exists.
        comment.addProperty("journal_entry_id", mCarer.mServer.records(mCarer.mPersonId, "journal_entries").stream()
                .filter(j -> "Walked to the park".equals(j.get("body").getAsString())).findFirst().get().get("id").getAsString());
        comment.addProperty("author_id", mCarer.userId());
        comment.addProperty("body", "Lovely weather for it");
        comment.addProperty("deletable", true);
        mCarer.mServer.addRecord(mCarer.mPersonId, "comments", comment);
        // This sync brings the comment down to the phone before the viewer opens.
        mCarer.runTheAppsSyncAdapter();

        JournalViewerFragment viewer = openViewerOf("Walked to the park");
        waitFor(() -> textsOf(viewer.getView()).contains("Lovely weather for it"));

        // A long press on the comment, then the action bar's delete.
        int position = viewer.mPostCommentsList.getHeaderViewsCount();
        // The listener is called directly with that row; the position doubles as the item id.
        viewer.mPostCommentsList.getOnItemLongClickListener().onItemLongClick(viewer.mPostCommentsList, viewer.mPostCommentsList.getChildAt(position), position, position);
        BaseActivity screen = (BaseActivity) viewer.requireActivity();
        // The long press started an action mode, and its delete item is triggered by id.
        screen.getMActionMode().getMenu().performIdentifierAction(R.id.action_mode_module_delete, 0);

        // Waiting until the comment leaves the screen makes the local deletion happen before the
        // sync that should carry it to the server.
        waitFor(() -> !textsOf(viewer.getView()).contains("Lovely weather for it"));
        mCarer.runTheAppsSyncAdapter();
        assertEquals(0, mCarer.mServer.records(mCarer.mPersonId, "comments").size());
        assertEquals(0, Content.get().getBaseDao(Comment.class).queryForEq("body", "Lovely weather for it").size());
    }

    /** Grandma's journal list, opened from the shell as the module's view action. */
    private JournalsFragment openList() throws Exception {
        // The view action is asked for as a modal, for the person's journal module.
        return mCarer.open(ModuleUri.performActionView().modal().forPerson(mCarer.mPerson.getLocalId()).on("journal").build(), JournalsFragment.class);
    }

    /** Taps the entry with that text in the list; returns the viewer that opens, once it has its entry. */
    private JournalViewerFragment openViewerOf(String body) throws Exception {
        JournalsFragment list = openList();
        waitFor(() -> textsOf(list.getView()).contains(body));
        // index stays -1 if no entry has that body, and the last match wins if several do.
        int index = -1;
        for (int i = 0; i < list.mJournalsAdapter.getCount(); i++) {
            if (body.equals(list.mJournalsAdapter.getItem(i).mJournal.getBody())) index = i;
        }
        // ListView positions count header views, so with one header the entry at index 1 is
        // clicked at position 2.
        int position = index + list.mJournalsList.getHeaderViewsCount();
        list.mJournalsList.performItemClick(null, position, list.mJournalsList.getItemIdAtPosition(position));
        JournalViewerFragment viewer = mCarer.await(list.requireActivity(), JournalViewerFragment.class);
        // The viewer fills mPost after it opens, so the test waits before reading it.
        waitFor(() -> viewer.mPost != null);
        return viewer;
    }

    /**
     * Builds a server entry authored by the signed-in user, with the given body and time stamp,
     * marked deletable.
     */
    private JsonObject entry(String body, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("author_id", mCarer.userId());
        o.addProperty("body", body);
        o.addProperty("type", "JournalEntry");
        o.addProperty("time_stamp", time);
        o.addProperty("deletable", true);
        return o;
    }
}
