/*
 * Tests the contacts module's add flow in Robolectric, with no server. signInAs stores a session,
 * an Android account and the person's rows; openShell starts MainShellActivity; openAddScreen asks
 * the shell for the add URI and finds ContactEditFragment in whatever activity that opens. The
 * tests fill the controller's fields, press save and read the Contact table, and for a saved
 * contact they open the list URI and check the adapter's first row. waitFor advances the main
 * looper in 50 ms steps for up to 5 s, so asynchronous saves and loads finish before the
 * assertions. ContactEditPhoneSectionTest reuses the static helpers.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import android.support.v4.media.MediaDescriptionCompatApi21;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Adding a contact for a person: the contacts module's edit screen saves it and its list shows it. */
@RunWith(RobolectricTestRunner.class)
public class ContactAddTest {

    @Test
    public void aContactSavedFromTheEditScreenIsStoredAndListed() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Must run before the shell is built, so the shell finds a signed-in session and a person
        // to load.
        Person ann = signInAs(application, "person-ann", "Ann");

        MainShellActivity shell = openShell();
        ContactEditFragment edit = openAddScreen(application, shell, ann);

        // The text is set straight on the controller's views, without typing; only the full name
        // and the cell number are filled.
        edit.mController.mFullNameComponent.setText("Dr. Grace Hopper");
        edit.mController.mPhoneCellContainer.setText("555-0100");
        clickSave(edit);

        // Polls the database by name until a row appears. SQLException is rethrown unchecked
        // because a Supplier cannot throw checked exceptions. If no row appears within 5 s,
        // waitFor returns null and the assertNotNull below fails.
        Contact saved = waitFor(() -> {
            try {
                List<Contact> rows = Content.get().getBaseDao(Contact.class).queryForEq(Contact.NAME, "Dr. Grace Hopper");
                return rows.isEmpty() ? null : rows.get(0);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull("the contact reached the database", saved);
        // The new row belongs to the person named in the add URI.
        assertEquals(ann.getLocalId(), saved.getPersonLocalId());
        assertEquals("555-0100", saved.getPhoneNumberCell());

        // The person's contacts list shows it.
        FragmentActivity listed = ask(application, shell,
                ModuleUri.performActionView().forPerson(ann.getLocalId()).on("contacts").build());
        // Waits for both the fragment and a filled adapter; a fragment whose adapter is still
        // empty counts as not ready.
        ContactsFragment list = waitFor(() -> {
            ContactsFragment f = find(listed.getSupportFragmentManager(), ContactsFragment.class);
            return f != null && f.mContactsAdapter.getCount() > 0 ? f : null;
        });
        assertNotNull("the contacts list shows a contact", list);
        // The test expects only the new contact in the list, not the person's own contact created
        // in signInAs.
        assertEquals(1, list.mContactsAdapter.getCount());
        assertEquals(saved.getLocalId(), ((Contact) list.mContactsAdapter.getItem(0)).getLocalId());
        // Builds the row view straight from the adapter, with no recycled view, so no list layout
        // pass is needed.
        View row = list.mContactsAdapter.getView(0, null, list.mContactsList);
        // With no called-by name, the row's main name line shows the full name.
        assertEquals("Dr. Grace Hopper", ((TextView) row.findViewById(R.id.list_item_contact_called_by)).getText().toString());
    }

    @Test
    public void aContactWithoutAnyNameIsRefusedAndNotStored() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann");
        // Counted before the screen opens, so the comparison below catches any row the refused
        // save might write.
        long rowsBefore = Content.get().getBaseDao(Contact.class).countOf();
        ContactEditFragment edit = openAddScreen(application, openShell(), ann);

        // A phone number alone: the called-by, full and company names are all empty.
        edit.mController.mPhoneCellContainer.setText("555-0100");
        clickSave(edit);
        // Runs the queued main-thread work so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(application.getString(R.string.module_contact_edit_write_something), ShadowToast.getTextOfLatestToast());
        assertEquals(rowsBefore, Content.get().getBaseDao(Contact.class).countOf());
        assertTrue("the edit screen stays open", edit.isVisible());
    }

    /**
     * Builds the shell through setup, then waits for the current-person live data to hold a value;
     * a null after 5 s fails the assert.
     */
    static MainShellActivity openShell() throws Exception {
        // The app opens on the signed-in person.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        return shell;
    }

    /** The contacts list's add button asks the shell for this URI, which opens the edit screen in a modal. */
    static ContactEditFragment openAddScreen(Application application, MainShellActivity shell, Person person) throws Exception {
        FragmentActivity modal = ask(application, shell,
                ModuleUri.performActionAdd().forPerson(person.getLocalId()).on("contacts").build());
        ContactEditFragment edit = waitFor(() -> find(modal.getSupportFragmentManager(), ContactEditFragment.class));
        assertNotNull("the contact edit screen opened", edit);
        // Waits for mDraft to be set, so fields are filled and saved only once the screen has its
        // new draft.
        assertNotNull("the edit screen made a new draft", waitFor(() -> edit.mDraft));
        return edit;
    }

    /** The edit app bar's save button. */
    static void clickSave(ContactEditFragment edit) {
        // The save item's id comes from the components module's R class, not the app's R.
        edit.getComponentAppBar().getMenuCache().get(com.evvinex.caredroid.careapp.ui.components.R.id.component_app_toolbar_menu_save).performClick();
    }

    /** The session and the person's rows, as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The credential strings are fixed test values. The session's email, built from the person
        // id, also names the Android account below.
        Session session = new Session(personId + "@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        // The serialized session is stored under the "session" key of the account's user data.
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Person person = new Person(personId, true);
        Content.get().getBaseDao(Person.class).create(person);
        // The person's own contact row: mIsContactForPerson and mContactForPersonId tie it to the
        // person, and mName gives the person's name.
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        self.mContactForPersonId = personId;
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        // The shell may show the module in place or start a new activity. Idling the looper lets
        // the request finish; Robolectric only records the started intent, so the intent's class
        // is built into a real activity here. When nothing was started, the shell itself is
        // returned.
        shell.onModuleActionAsked(uri);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return (FragmentActivity) activity;
    }

    /** Runs the main looper and the app's background work until the value is there (5 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // The deadline is wall-clock time, because background threads run in real time while the
        // looper is advanced 50 ms per round.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // Returns the first non-null value, or null once the 5 s have passed, so callers must
            // assert on the result.
            if (result != null || System.currentTimeMillis() > end) return result;
            // A short real sleep gives background threads time to run between looper rounds.
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first over the manager's fragments and each one's child manager; returns the first
     * instance of the type in that order, or null.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
