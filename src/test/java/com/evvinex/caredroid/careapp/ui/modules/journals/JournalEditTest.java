/*
 * Exercises the journal add flow end to end under Robolectric. signInAs seeds a session, an
 * account and the person's rows, and startShell builds the main shell and waits until it has a
 * current person. openAddEntry asks the shell for the journal add action and captures the activity
 * it starts, launch builds that activity, and editScreen finds the edit fragment inside it. Each
 * test then types into the edit field and clicks the toolbar's save item. Saving and loading
 * finish after the call that starts them, so every check goes through waitFor, which pumps the
 * main looper until a condition holds or ten seconds pass.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in user adds a journal entry for a person from the main shell: the journal edit screen
 * opens as a modal, the user writes the entry and taps save; the entry is stored for that person,
 * written by the user.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalEditTest {

    @Test
    public void anEntrySavedFromTheEditScreenIsStoredForThePerson() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann Lee");
        MainShellActivity shell = startShell(application);

        // launch builds whatever activity the shell's intent names; the cast assumes it is a
        // FragmentActivity so its fragment manager can be searched.
        FragmentActivity modal = (FragmentActivity) launch(openAddEntry(application, shell, ann));
        JournalEditFragment edit = editScreen(modal);

        // editScreen already waited for mDraft, so the screen is ready before the text goes in.
        edit.mEditView.setText("Slept well, ate breakfast");
        // Save is reached through the app bar's menu cache by its id, the same view a user would
        // tap.
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        // The lambda can only capture effectively final locals, so it refills this list instead of
        // assigning a new one; clearing first keeps rows from piling up across polls.
        List<Journal> stored = new ArrayList<>();
        waitFor(() -> {
            try {
                stored.clear();
                stored.addAll(Content.get().getBaseDao(Journal.class).queryForEq("person_local_id", ann.getLocalId()));
            } catch (java.sql.SQLException e) {
                // BooleanSupplier cannot throw the checked SQLException, so it is rethrown as an
                // AssertionError, which fails the test.
                throw new AssertionError(e);
            }
            return !stored.isEmpty();
        });
        // waitFor stops at the first non-empty result, so a size of exactly one shows the save
        // produced no duplicate row.
        assertEquals(1, stored.size());
        assertEquals("Slept well, ate breakfast", stored.get(0).getBody());
        assertEquals("person-ann", stored.get(0).getPersonId());
        // The author equals the person id because signInAs gives the session and the Person row
        // the same id, so the user writes in their own journal.
        assertEquals("person-ann", stored.get(0).getAuthorId());
        waitFor(modal::isFinishing);
    }

    @Test
    public void anEntryWithNeitherTextNorPhotoIsNotSaved() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann Lee");
        MainShellActivity shell = startShell(application);
        FragmentActivity modal = (FragmentActivity) launch(openAddEntry(application, shell, ann));
        JournalEditFragment edit = editScreen(modal);

        // Text of only spaces is expected to count as empty, so the save must be refused.
        edit.mEditView.setText("   ");
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        // A fixed two-second idle is used instead of waitFor because there is no positive
        // condition to wait for; the absence of a save is checked afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The toast is compared with the app's own string resource rather than a literal.
        assertEquals(application.getString(R.string.module_journal_edit_write_something), ShadowToast.getTextOfLatestToast());
        assertFalse("the edit screen stays open", modal.isFinishing());
        assertEquals(0, Content.get().getBaseDao(Journal.class).queryForEq("person_local_id", ann.getLocalId()).size());
    }

    /** The shell, once it has loaded the signed-in person and made it the current person. */
    private static MainShellActivity startShell(Application application) throws InterruptedException {
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(application)).setup().get();
        // Polls until currentPersonLiveData holds a value; opening a module before then would find
        // no current person.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        return shell;
    }

    /** Asks the shell to add a journal entry for the person; returns the modal it starts. */
    private static Intent openAddEntry(Application application, MainShellActivity shell, Person person) throws InterruptedException {
        // The URI carries the add action, the person's local id and the journal module, as a
        // module button would build it.
        shell.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(person.getLocalId()).on("journal").build());
        return nextActivity(application);
    }

    /** The journal edit screen of the modal, once its new draft is ready. */
    private static JournalEditFragment editScreen(FragmentActivity modal) throws InterruptedException {
        JournalEditFragment edit = find(modal.getSupportFragmentManager(), JournalEditFragment.class);
        assertNotNull("the journal edit screen opened", edit);
        // mDraft is filled after the fragment is found rather than at once, so the test waits for
        // it before typing.
        waitFor(() -> edit.mDraft != null);
        return edit;
    }

    /** The session, its account and the person's rows, as the app's sign-in and initial sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The session's person id is the same id later given to the Person row, which ties the
        // signed-in user to that person.
        Session session = new Session("ann@example.com", personId, "customer-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        // The serialized session is also stored under the "session" key of an account of the app's
        // authority type, as sign-in leaves it.
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);

        Person person = Person.create(personId);
        person.setIsBeloved(true);
        Content.get().getBaseDao(Person.class).create(person);
        // The contact is keyed by the person's local id and flagged as the person's own contact,
        // carrying the display name.
        Contact contact = Contact.create(person.getLocalId());
        contact.setFullName(name);
        contact.setContactForPersonId(personId);
        contact.setIsContactForPerson(true);
        Content.get().getBaseDao(Contact.class).create(contact);
        return person;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline of ten seconds from the first check.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a false condition, so a condition already true
            // returns at once without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor runs main-looper tasks due within 100 ms, and the short sleep gives
            // background threads real time; each round takes at least 20 ms of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static Intent nextActivity(Application application) throws InterruptedException {
        // A one-element array lets the lambda store the intent, and the assignment inside the
        // condition both saves and tests it; Robolectric's getNextStartedActivity removes the
        // intent it returns.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded by name from the intent's component, so whatever activity
        // the shell chose can be built.
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Depth-first search: each fragment is checked before its children, the first match wins,
        // and null comes back when none matches.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
