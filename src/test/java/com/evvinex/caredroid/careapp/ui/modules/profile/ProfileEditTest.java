/*
 * Robolectric tests that drive the profile edit modal end to end. Each test seeds a session, an
 * account and a person's Person, Contact and Dossier rows through signInAs. It then builds the
 * main shell, asks it for the edit action, launches the activity the shell started and finds
 * ProfileEditFragment anywhere in that activity's fragment tree. The save is triggered from the
 * toolbar menu and finishes asynchronously, so results are polled with waitFor, which advances the
 * main looper and fails after about ten seconds. Assertions read the database directly through
 * Content's DAOs, keyed by person_local_id.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in user edits a person's profile from the main shell: the profile edit screen opens as a
 * modal with the stored name, the user changes the name and taps save; the new name is stored.
 * A profile without any name is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void aChangedNameIsSavedForThePerson() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann Lee");
        FragmentActivity modal = openProfileEdit(application, ann);
        ProfileEditFragment edit = find(modal.getSupportFragmentManager(), ProfileEditFragment.class);
        // The draft loaded in openProfileEdit has filled the name component from the Contact row
        // that signInAs stored.
        assertEquals("Ann Lee", edit.mController.mFullNameComponent.getTrimmedText());

        edit.mController.mFullNameComponent.setText("Ann Miller");
        // The save is triggered through the app bar's cached menu item, the same view a user taps,
        // so the fragment's own save path runs rather than a direct controller call.
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        // A one-element array lets the lambda hand back the last name it read, because locals
        // captured by a lambda must be effectively final.
        String[] stored = new String[1];
        // The write lands only after main-looper and background work, so the stored name is read
        // again on every poll until it matches.
        waitFor(() -> {
            try {
                Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder()
                        .where().eq("person_local_id", ann.getLocalId()).queryForFirst();
                stored[0] = contact.getFullName();
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
            return "Ann Miller".equals(stored[0]);
        });
        // A count of exactly 1 shows that the save updated the existing Contact row and did not
        // add a second one for the person.
        assertEquals(1, Content.get().getBaseDao(Contact.class).queryForEq("person_local_id", ann.getLocalId()).size());
        // The modal finishing after the write shows that the screen closes itself once the save
        // succeeds.
        waitFor(modal::isFinishing);
    }

    /** A profile left without any name is refused: the user is told, and the stored name stays. */
    @Test
    public void aProfileWithoutANameIsNotSaved() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann Lee");
        FragmentActivity modal = openProfileEdit(application, ann);
        ProfileEditFragment edit = find(modal.getSupportFragmentManager(), ProfileEditFragment.class);

        edit.mController.mFullNameComponent.setText("");
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        // One second of main-looper time lets the validation run and show its toast; a fixed idle
        // is used because nothing should change state here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(application.getString(R.string.module_contact_edit_write_something), ShadowToast.getTextOfLatestToast());
        assertFalse("the edit screen stays open", modal.isFinishing());
        Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder()
                .where().eq("person_local_id", ann.getLocalId()).queryForFirst();
        assertEquals("Ann Lee", contact.getFullName());
    }

    /** A person with no stored dossier is saved too, and gets one. */
    @Test
    public void aProfileWithoutADossierIsSaved() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann Lee");
        // All Dossier rows are deleted after signInAs, so the person has none and the save must
        // create it; the count of 1 below then shows that exactly one was created.
        Content.get().getBaseDao(Dossier.class).deleteBuilder().delete();
        FragmentActivity modal = openProfileEdit(application, ann);
        // The profile is saved unchanged, so only the missing dossier is under test.
        find(modal.getSupportFragmentManager(), ProfileEditFragment.class)
                .getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        waitFor(modal::isFinishing);
        assertEquals(1, Content.get().getBaseDao(Dossier.class).queryForEq("person_local_id", ann.getLocalId()).size());
    }

    /** The shell, as the profile's edit button asks it (ProfileFragment), opens the edit screen in a modal with the loaded profile. */
    private static FragmentActivity openProfileEdit(Application application, Person person) throws Exception {
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(application)).setup().get();
        // The action is asked only once the shell's current-person live data holds a value.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        // The URI carries the edit action, the person's local id and the "profile" module. The
        // shell answers by starting an activity, which nextActivity then picks up from the shadow
        // application.
        shell.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(person.getLocalId()).on("profile").build());
        FragmentActivity modal = (FragmentActivity) launch(nextActivity(application));
        ProfileEditFragment edit = find(modal.getSupportFragmentManager(), ProfileEditFragment.class);
        assertNotNull("the profile edit screen opened", edit);
        // Both drafts must be loaded before the modal is returned, so callers can read the fields
        // and save without racing the load.
        waitFor(() -> edit.mDraft != null && edit.mDossierDraft != null);
        return modal;
    }

    /** The session, its account and the person's rows, as the app's sign-in and initial sync leave them. */
    private static Person signInAs(Application application, String personId, String name) throws Exception {
        Session session = new Session("ann@example.com", personId, "customer-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        // The account's user data carries the serialized session, as the account manager holds it
        // after sign-in.
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);

        // The Contact and Dossier rows use the person's local id, which is read after the Person
        // row is created.
        Person person = Person.create(personId);
        person.setIsBeloved(true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact contact = Contact.create(person.getLocalId());
        contact.setFullName(name);
        contact.setContactForPersonId(personId);
        // Marks this contact as the person's own contact, the row the tests later query by
        // person_local_id.
        contact.setIsContactForPerson(true);
        Content.get().getBaseDao(Contact.class).create(contact);
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        return person;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is measured in wall-clock time. The condition is checked before anything is
        // advanced, so a condition that already holds returns at once. Otherwise each round runs
        // 100 ms of looper time and sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static Intent nextActivity(Application application) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that was found;
        // getNextStartedActivity takes it off the shadow's queue of started activities.
        waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must be explicit, because its component's class name is loaded by reflection
        // and built as a Robolectric activity.
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Searches depth first through the nested child fragment managers, in the order getFragments
     * lists them. It returns the first fragment of the type, or null when none exists.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
