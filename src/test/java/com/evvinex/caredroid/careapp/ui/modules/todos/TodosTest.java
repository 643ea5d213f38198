package com.evvinex.caredroid.careapp.ui.modules.todos;

import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.textsOf;
import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.widget.CheckBox;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Grandma's to-dos: one written on another device reaches the phone with a sync and her to-do list
 * shows it; ticking its box completes it on the phone, leaves a new to-do being typed as it is, and
 * the next sync completes it on the server.
 * Offline, a ticked box flips back and the to-do stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class TodosTest {

    /**
     * Only the online test sets this. The offline test leaves it null, so the teardown has no
     * server to stop.
     */
    private SignedUpCarer mCarer;

    @After
    public void stopServer() {
        // The null guard lets the offline test share this teardown.
        if (mCarer != null) mCarer.stop();
    }

    @Test
    public void aToDoTickedInTheListIsCompletedOnThePhoneAndOnTheServer() throws Exception {
        mCarer = new SignedUpCarer("todo.user@example.com");
        // These fields form the to-do as another device would have written it, attributed to the
        // signed-up user and still open.
        JsonObject fields = new JsonObject();
        fields.addProperty("author_id", mCarer.userId());
        fields.addProperty("description", "Refill the pill box");
        fields.addProperty("completed", false);
        // The server's id is kept so the last check can prove the same record was completed, not a
        // second one added.
        String id = mCarer.mServer.addRecord(mCarer.mPersonId, "todos", fields).get("id").getAsString();
        // The sync must run before the shell starts, so the to-do is already in the phone's
        // database when the list loads.
        mCarer.syncAndStartShell();

        TodosFragment list = mCarer.open(ModuleUri.performActionView().modal().forPerson(mCarer.mPerson.getLocalId()).on("to-dos").build(), TodosFragment.class);
        // Waiting until the text is drawn matters because rowOf fails with "no row" if the row is
        // not yet laid out.
        waitFor(() -> textsOf(list.getView()).contains("Refill the pill box"));

        // The edit box is filled before the tick so the test can show that completing a row does
        // not clear or reset this input.
        list.mTodoEditTxt.setText("Buy milk");   // a new to-do being typed
        CheckBox done = rowOf(list.getView(), "Refill the pill box").findViewById(R.id.list_item_todo_completed);
        done.performClick();

        // The database is polled first, then the list, because the row can only disappear after
        // the stored to-do is completed.
        waitFor(() -> storedTodo().isCompleted());
        waitFor(() -> !textsOf(list.getView()).contains("Refill the pill box"));   // the open to-dos no longer list it
        assertEquals("the typed to-do stays", "Buy milk", list.mTodoEditTxt.getText().toString());

        // After this sync exactly one server record must exist, with the original id and completed
        // true. The records' toString is the failure message so a wrong state is printed.
        mCarer.runTheAppsSyncAdapter();
        List<JsonObject> onServer = mCarer.mServer.records(mCarer.mPersonId, "todos");
        assertEquals(1, onServer.size());
        assertEquals(id, onServer.get(0).get("id").getAsString());
        assertTrue(onServer.toString(), onServer.get(0).get("completed").getAsBoolean());
    }

    @Test
    public void offlineATickedToDoStaysOpen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The user is signed in locally with no stub server, so mCarer stays null.
        Person ann = TodoEditTest.signInAs(application, "person-ann", "Ann Lee");
        Todo todo = Todo.create(ann.getLocalId());   // as the edit screen saves it
        todo.setPersonId("person-ann");
        todo.setAuthorId("person-ann");
        todo.setDescription("Refill the pill box");
        // The to-do is created directly through the DAO, the way the edit screen stores it, with
        // no sync involved.
        Content.get().getBaseDao(Todo.class).create(todo);
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(application)).setup().get();
        // The module is opened only once the shell has a current person; opening earlier could
        // find no person to list to-dos for.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        TodosFragment list = SignedUpCarer.openFrom(application, shell,
                ModuleUri.performActionView().modal().forPerson(ann.getLocalId()).on("to-dos").build(), TodosFragment.class);
        waitFor(() -> textsOf(list.getView()).contains("Refill the pill box"));

        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the phone looks offline to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);   // the phone goes offline
        CheckBox done = rowOf(list.getView(), "Refill the pill box").findViewById(R.id.list_item_todo_completed);
        done.performClick();
        // One second of main-looper time lets the tick's handling run, including the box being
        // unticked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse("the box flips back", done.isChecked());
        assertFalse(storedTodo().isCompleted());
        assertTrue(textsOf(list.getView()).contains("Refill the pill box"));
    }

    private Todo storedTodo() {
        try {
            return Content.get().getBaseDao(Todo.class).queryBuilder().where().eq("description", "Refill the pill box").queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The list row holding that text. */
    private static View rowOf(View list, String text) {
        // Only rows the AdapterView has laid out are its children, so a to-do scrolled out of view
        // is not found and the search fails.
        android.widget.AdapterView<?> rows = list.findViewById(R.id.module_todo_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (textsOf(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }
}
