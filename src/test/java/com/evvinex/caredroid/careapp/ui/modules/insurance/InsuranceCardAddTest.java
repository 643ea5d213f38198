/*
 * Checks the insurance edit screen for a hand-typed health card without any server. signInAs
 * writes the session, account and person rows a sign-in would leave, and
 * openTheHealthCardEditScreen starts the shell and asks it for the insurance add action. Each test
 * then types into the form and presses save or cancel on the toolbar. Results are read back from
 * the local database, the activity's finishing state and the dialogs shown. waitFor returns null
 * on timeout instead of failing, so every caller asserts on the value it gets.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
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
import org.robolectric.shadows.ShadowDialog;

/** Adding a health insurance card by hand: the insurance edit screen saves the typed plan for the person. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceCardAddTest {

    @Test
    public void aHealthCardTypedInTheEditScreenIsStoredForThePerson() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The saved plan must carry this person's local id.
        Person ann = signInAs(application, "person-ann", "Ann");
        InsuranceEditFragment edit = openTheHealthCardEditScreen(application, ann);
        // Kept so the test can later check whether the screen closed.
        FragmentActivity modal = edit.requireActivity();
        // Waits until a form has been inflated into its container. The cast relies on the Health
        // label producing a health card form.
        InsuranceEditHealthCardForm form = waitFor(() -> {
            InsuranceEditViewDelegate delegate = edit.delegate;
            return delegate != null && delegate.getFormContainer().getChildCount() > 0
                    ? (InsuranceEditHealthCardForm) delegate.getForm() : null;
        });
        assertNotNull("the edit screen shows the health card form", form);

        // Provider and member id are typed; the member id is then the key used to find the saved
        // row.
        form.getInsuranceProviderContainer().setText("Acme Health");
        form.getMemberIdContainer().setText("XJ123456");
        // Save is pressed through the view cached for the toolbar's save item, as a user's tap
        // would reach it.
        edit.delegate.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        InsurancePlan saved = waitFor(() -> {
            try {
                // An empty result maps to null, so waitFor keeps polling until the row shows up.
                List<InsurancePlan> rows = Content.get().getBaseDao(InsurancePlan.class).queryForEq(InsurancePlan.MEMBER_ID, "XJ123456");
                return rows.isEmpty() ? null : rows.get(0);
            } catch (java.sql.SQLException e) {
                // Supplier cannot throw checked exceptions, so SQLException is wrapped.
                throw new RuntimeException(e);
            }
        });
        assertNotNull("the plan reached the database", saved);
        // The plan is attached to the signed-in person by local id.
        assertEquals(ann.getLocalId(), saved.getPersonLocalId());
        // The Health card label is stored as this type name.
        assertEquals("HealthInsurancePlan", saved.getType());
        assertEquals("Acme Health", saved.getInsuranceProviderName());
        // A successful save finishes the modal activity; waitFor returns it once isFinishing is
        // true.
        assertNotNull("the edit screen closed", waitFor(() -> modal.isFinishing() ? modal : null));
    }

    @Test
    public void anEmptyCardIsNotStoredAndTheEditScreenStaysOpen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        InsuranceEditFragment edit = openTheHealthCardEditScreen(application, signInAs(application, "person-ann", "Ann"));
        FragmentActivity modal = edit.requireActivity();
        // The form container must have a child before save can be pressed on a shown form.
        assertNotNull("the edit screen shows its form", waitFor(() ->
                edit.delegate != null && edit.delegate.getFormContainer().getChildCount() > 0 ? edit.delegate : null));

        // Nothing typed and no card photo: the save is refused.
        edit.delegate.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        // The progress dialog shows as soon as save is pressed, before the refusal arrives.
        assertTrue("the saving dialog showed", edit.delegate.getProgressDialog().isShowing());
        // The dialog hiding marks the end of the save attempt; only then are the database and the
        // activity checked.
        assertNotNull("the save was answered", waitFor(() -> edit.delegate.getProgressDialog().isShowing() ? null : edit));

        // countOf counts every plan row, so 0 means nothing was written for any person.
        assertEquals(0, Content.get().getBaseDao(InsurancePlan.class).countOf());
        // A refused save leaves the modal activity running.
        assertFalse("the edit screen stays open", modal.isFinishing());
    }

    @Test
    public void cancellingATypedCardAsksAgainAfterKeepEditing() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        InsuranceEditFragment edit = openTheHealthCardEditScreen(application, signInAs(application, "person-ann", "Ann"));
        FragmentActivity modal = edit.requireActivity();
        InsuranceEditHealthCardForm form = waitFor(() -> edit.delegate != null && edit.delegate.getFormContainer().getChildCount() > 0
                ? (InsuranceEditHealthCardForm) edit.delegate.getForm() : null);
        assertNotNull("the edit screen shows the health card form", form);
        // Only a member id is typed; this is the change the cancel question protects.
        form.getMemberIdContainer().setText("XJ123456");

        // Cancel asks whether to throw the typed card away; the user keeps editing, then cancels again.
        View cancel = edit.delegate.getComponentAppBar().getLeftToolbarBtnRoot();
        // The first cancel on a changed form asks instead of closing.
        cancel.performClick();
        // getLatestDialog is the last dialog Robolectric saw created.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue("the discard question showed", asked != null && asked.isShowing());
        ((AlertDialog) asked).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is the keep-editing choice, as the comment above describes. Idling
        // lets its handler and the dismissal finish before the second cancel.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling again, with the typed member id still in place.
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing with the first dialog by identity proves a new question was built, rather than
        // the old one left on screen.
        assertTrue("the discard question showed again", ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        // Neither cancel closed the screen, because no answer chose to discard.
        assertFalse("the edit screen stays open", modal.isFinishing());
    }

    /** Starts the shell for the signed-in person and asks it for the insurance edit screen of a health card, as adding a card by hand does. */
    static InsuranceEditFragment openTheHealthCardEditScreen(Application application, Person person) throws Exception {
        // The shell is built with no intent. It must publish a current person before any module
        // action is asked of it.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        // The label Health selects the health card form; forPerson and on address this person's
        // insurance module.
        FragmentActivity modal = ask(application, shell, ModuleUri.performActionAdd()
                .withParameter(InsuranceEditFragment.Parameters.KEY_LABEL, "Health")
                .forPerson(person.getLocalId()).on("insurance").build());
        // The edit fragment may sit in a child manager; find searches those too.
        InsuranceEditFragment edit = waitFor(() -> find(modal.getSupportFragmentManager(), InsuranceEditFragment.class));
        assertNotNull("the insurance edit screen opened", edit);
        return edit;
    }

    /** The session and the person's rows (with the settings and dossier a person page needs), as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The session's email is built from the person id, so each person id gets its own account
        // name.
        Session session = new Session(personId + "@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // Made the live session for code that reads it from the controller.
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        // The serialized session is kept as account user data under the key session.
        userData.putString("session", session.serialize());
        // The account is added under the app's authority account type with no password.
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Person person = new Person(personId, true);
        // The person row is written before the rows that reference its local id.
        Content.get().getBaseDao(Person.class).create(person);
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        self.mContactForPersonId = personId;
        // The self contact is marked as the person's own contact and carries the name shown for
        // the person.
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        // One dossier, one settings row and one caregiver settings row are created for the person.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        // The shell handles the URI itself, either showing a fragment or starting an activity.
        shell.onModuleActionAsked(uri);
        // Idling runs whatever the shell posted, so any started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        // getNextStartedActivity removes the intent it returns, so a later call sees only newer
        // starts.
        Intent next = shadowOf(application).getNextStartedActivity();
        // With no new activity, the shell itself hosts the result.
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return (FragmentActivity) activity;
    }

    /** Runs the main looper and the app's background work until the value is there (5 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // A 5 s real-time limit; the loop always checks at least once.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            // Advances 50 ms of simulated main-looper time before each check, so even the first
            // check sees work that was already posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // Returns the first non-null value. On timeout it returns whatever the last check
            // gave, null included, and callers assert on it.
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Depth first, each fragment before its children; null when no fragment of the type is
     * attached.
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
