/*
 * Runs one end-to-end scenario against a stub server that is started fresh for each test. The
 * server gets a second account and an invitation that the account has accepted, and a full sync
 * brings the new helper onto this phone. The test then drives three screens through HomeApp: the
 * sharing screen, the to-do edit screen with its helper picker, and the to-do list. Each modal is
 * closed and its result is handed back to the shell before the next modal opens. A final requested
 * sync pushes the to-do, so the server record can be checked for the helper's account id.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.modules.todos.TodoEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.todos.TodosFragment;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Bob (another phone) accepts Ann's invitation to help with Grandma; after a sync Ann's sharing
 * screen lists him, and a to-do Ann assigns to him from its edit screen reaches the server as his.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")   // a phone tall enough for the helper picker to show all its rows
public class HelpersTest {

    /**
     * Set up before each test and stopped after it, so no account or record carries over from one
     * test to the next.
     */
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
    public void aHelperWhoAcceptedIsListedAndAssignedAToDo() throws Exception {
        // The user's server id (getId) is the owner of server records below, and the local id
        // (getLocalId) is the key the module URIs use.
        HomeApp app = new HomeApp(server).signUp("ann@example.com", "Grandma");
        String bobId = server.addAccount("bob@example.com", "secret1", "Bob", "Stone");
        JsonObject invitation = new JsonObject();
        invitation.addProperty("email", "bob@example.com");
        invitation.addProperty("inviter_email", "ann@example.com");
        // The invitation is filed under the signed-up user on the server and accepted there with
        // the token that addRecord returned; at this point the phone knows nothing of the helper.
        server.acceptInvitation("bob@example.com", server.addRecord(app.me.getId(), "invitations", invitation).get("token").getAsString());
        // A FULL_BY_USER sync is run directly with its serialized parameters, so the accepted
        // helper is in local storage before any screen opens.
        app.runSync(SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());

        FragmentActivity sharingScreen = app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("share_with").build());
        ShareWithFragment sharing = HomeApp.screen(sharingScreen, ShareWithFragment.class);
        assertTrue("the sharing screen lists Bob", SignInTest.waitFor(() -> HomeApp.withText(sharing.getView(), "Bob Stone") != null));
        // Back finishes the modal, and the test then passes its result code and intent to the
        // shell by hand, as Android would, before it opens the next modal.
        sharingScreen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("the sharing screen closes", SignInTest.waitFor(sharingScreen::isFinishing));
        shadowOf(app.shell).receiveResult(sharingScreen.getIntent(), shadowOf(sharingScreen).getResultCode(), shadowOf(sharingScreen).getResultIntent());

        // A new to-do: its assign row reads Assign and opens the helper picker, where Ann taps Bob.
        FragmentActivity modal = app.open(ModuleUri.performActionAdd().forPerson(app.me.getLocalId()).on("to-dos").build());
        TodoEditFragment edit = HomeApp.screen(modal, TodoEditFragment.class);
        // The assign row is read only once the draft exists. Its first text must be the plain
        // add-assign label, because nobody has been picked yet.
        assertTrue("the assign row shows", SignInTest.waitFor(() -> edit.mDraft != null && edit.mTodoAssign.isShown()));
        assertEquals(app.application.getString(R.string.module_todo_list_add_assign), edit.mTodoAssign.getText().toString());
        edit.mDescriptionTxt.setText("Bring the groceries");
        HomeApp.tap(edit.getView(), edit.mTodoAssign);
        // A one-element array lets the polling lambda hand back the fragment it found.
        HelperPickerDialogFragment[] picker = new HelperPickerDialogFragment[1];
        // Polls until the picker has been added somewhere in the fragment tree and its dialog has
        // been created and is showing; getDialog is null until the dialog has been made.
        assertTrue("the helper picker shows", SignInTest.waitFor(() -> (picker[0] = HomeApp.find(modal.getSupportFragmentManager(), HelperPickerDialogFragment.class)) != null
                && picker[0].getDialog() != null && picker[0].getDialog().isShowing()));
        // The picker's rows live in the dialog's own window, not in the edit screen's views, so
        // the search and the tap use the dialog's decor view.
        View dialog = picker[0].getDialog().getWindow().getDecorView();
        assertTrue("the picker lists Bob", SignInTest.waitFor(() -> HomeApp.withText(dialog, "Bob Stone") != null));
        HomeApp.tap(dialog, HomeApp.withText(dialog, "Bob Stone"));
        // This is the row label expected after the pick: the assigned format string filled with
        // the helper's full name. The list check below reuses it.
        String assigned = app.application.getString(R.string.module_todo_list_assigned, "Bob Stone");
        assertTrue("the row names Bob", SignInTest.waitFor(() -> assigned.equals(edit.mTodoAssign.getText().toString())));
        // Save is the menu item held in the app bar's menu cache. The click is followed by a wait
        // for the modal to finish.
        edit.getComponentAppBar().getMenuCache().get(com.evvinex.caredroid.careapp.ui.components.R.id.component_app_toolbar_menu_save).performClick();
        assertTrue("the to-do is saved", SignInTest.waitFor(modal::isFinishing));
        shadowOf(app.shell).receiveResult(modal.getIntent(), shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());

        TodosFragment list = HomeApp.screen(app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("to-dos").build()), TodosFragment.class);
        assertTrue("the to-do list shows Bob", SignInTest.waitFor(() -> HomeApp.texts(list.getView()).contains(assigned)));
        // Sends the saved to-do to the server. Afterwards the server must hold exactly one to-do
        // under the user, with the helper's account id as its responsible person.
        app.runRequestedSync(5);
        List<JsonObject> onServer = server.records(app.me.getId(), "todos");
        assertEquals(1, onServer.size());
        assertEquals(bobId, onServer.get(0).get("responsible_person_id").getAsString());
    }
}
