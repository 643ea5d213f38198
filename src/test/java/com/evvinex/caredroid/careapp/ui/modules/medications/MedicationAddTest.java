/*
 * Checks that the medication edit screen stores what the user types, with the app's domain pointed
 * at a stub server. The @Before method seeds a signed-in person. For every screen opened, the
 * helpers build a fresh main shell, ask it for a medications URI and follow any started activity
 * until a MedicationEditFragment with a draft shows. Save is clicked through the app bar's menu
 * cache, and the database is polled with waitUntil for up to 20 s. One test adds and then edits
 * medications; the other saves without a name and expects a toast and no row.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.media.MediaDescriptionCompatApi21;

import stubserver.StubServer;

/**
 * Adding a medication for a person: the main shell asks for the medications module's add action
 * (as the medication list's add button does), the edit screen opens as a modal, the user types the
 * medication and clicks its app bar's Save; the medication is stored for that person and the modal
 * closes. Editing one (the viewer's edit action) saves the change the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationAddTest {

    /**
     * Started before each test and stopped after it; stopServer relies on signInAmy having set it.
     */
    private StubServer mServer;
    private Application mApplication;
    /**
     * The signed-in person; its local id scopes every URI and the storedFor query.
     */
    private Person mAmy;

    @Before
    public void signInAmy() throws Exception {
        // A new stub server for each test. The app's domain is set to its base URL before any
        // screen is opened.
        mServer = StubServer.start(0);
        SettingsController.getInstance().setDomain(mServer.baseUrl());
        mApplication = RuntimeEnvironment.getApplication();

        // Amy is signed in: her session and the OS account that holds it (as UserRegistrationPresenter makes them).
        Session session = new Session("amy@example.com", "p-amy", "c-amy", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // The session is set in memory and also serialized into an OS account of the app's
        // authority account type.
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(mApplication).addAccountExplicitly(
                new Account(session.getEmail(), mApplication.getString(R.string.cz_authority_account)), null, userData);

        // Her person and its contact card, as the sync stores them.
        mAmy = new Person("p-amy", true);
        Content.get().getSyncableDao(Person.class, false).createOrUpdate(mAmy);
        Contact card = new Contact(mAmy.getLocalId());
        card.mName = "Amy";
        card.mContactForPersonId = "p-amy";
        card.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(card);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void medicationsAddedAndEditedAreStoredByTheEditScreensSaveButton() throws Exception {
        addOnTheEditScreen("Lisinopril", "10 mg");
        addOnTheEditScreen("Aspirin", "81 mg");
        // queryForEq matches the name column exactly. addOnTheEditScreen has already asserted that
        // this row exists, so get(0) has a row to return.
        Medication lisinopril = Content.get().getBaseDao(Medication.class).queryForEq("name", "Lisinopril").get(0);
        assertTrue(lisinopril.isActive());

        // The edit action names the stored row by its local id. The count of two rows checked
        // later shows that saving updates this row instead of adding one.
        MedicationEditFragment edit = openEditScreen(ModuleUri.performActionEdit().forPerson(mAmy.getLocalId())
                .on("medications").withId(lisinopril.getLocalId()).build());
        // A prefilled name shows the screen loaded the stored medication.
        assertEquals("Lisinopril", edit.mNameEdit.getText().toString());
        edit.mDosageEdit.setText("20 mg");
        clickSave(edit);

        // waitUntil does not fail on timeout; if the dosage never changes, the loop below reports
        // it.
        waitUntil(() -> "20 mg".equals(Content.get().getBaseDao(Medication.class).queryForEq("name", "Lisinopril").get(0).getDosage()));
        List<Medication> stored = storedFor(mAmy);
        // Two rows, not three: the edit changed Lisinopril's dosage in place.
        assertEquals(2, stored.size());
        for (Medication medication : stored) {
            // Rows are matched by name because storedFor promises no order: Lisinopril must read
            // 20 mg and Aspirin must keep 81 mg.
            assertEquals(medication.getName().equals("Lisinopril") ? "20 mg" : "81 mg", medication.getDosage());
        }
    }

    @Test
    public void aMedicationWithoutANameIsNotSaved() throws Exception {
        MedicationEditFragment edit = openAddScreen();
        edit.mDosageEdit.setText("10 mg");
        clickSave(edit);
        // A single idle round rather than a wait, because there is no stored row or finishing
        // activity to wait for here.
        idle();

        // ShadowToast gives the text of the most recent toast, which must be the prompt asking for
        // a name.
        assertEquals(mApplication.getString(R.string.module_medication_edit_write_name), ShadowToast.getTextOfLatestToast());
        assertTrue(storedFor(mAmy).isEmpty());
        // The modal is still open after the refused save.
        assertFalse(edit.requireActivity().isFinishing());
    }

    /** Adds that medication on the edit screen and waits until it is stored and the screen closes. */
    private void addOnTheEditScreen(String name, String dosage) throws Exception {
        // Each call builds its own shell and add screen, so the two adds in the first test do not
        // share a screen.
        MedicationEditFragment edit = openAddScreen();
        edit.mNameEdit.setText(name);
        edit.mDosageEdit.setText(dosage);
        clickSave(edit);
        // Waits for the row by name; an add that never stores makes the get(0) on the next line
        // throw.
        waitUntil(() -> !Content.get().getBaseDao(Medication.class).queryForEq("name", name).isEmpty());
        assertEquals(dosage, Content.get().getBaseDao(Medication.class).queryForEq("name", name).get(0).getDosage());
        // waitUntil returns silently on timeout, so the assertion after it is what fails if the
        // modal never finishes.
        waitUntil(() -> edit.requireActivity().isFinishing());
        assertTrue("the edit screen closes once saved", edit.requireActivity().isFinishing());
    }

    /** The Save button of the edit screen's app bar. */
    private static void clickSave(MedicationEditFragment edit) {
        // Looks up the Save item's view in the app bar's menu cache and clicks it; the click
        // listener runs on the calling thread.
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
    }

    /** Opens the main shell on Amy, asks it for the medications add action and returns the edit screen with its draft. */
    private MedicationEditFragment openAddScreen() throws Exception {
        ModuleUri add = ModuleUri.performActionAdd();
        // withSource's return value is not used; the same builder is then given the person and the
        // module and built.
        add.withSource("Medication");
        return openEditScreen(add.forPerson(mAmy.getLocalId()).on("medications").build());
    }

    /** Opens the main shell on Amy, asks it for that medications action and returns the edit screen with its draft. */
    private MedicationEditFragment openEditScreen(android.net.Uri uri) throws Exception {
        // A fresh shell for every screen opened, started with an explicit intent for
        // MainShellActivity.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                new Intent(mApplication, MainShellActivity.class)).setup().get();
        // The URI is asked for only after currentPersonLiveData has a value.
        waitUntil(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        shell.onModuleActionAsked(uri);

        Activity activity = shell;
        MedicationEditFragment edit = null;
        // Loops until a MedicationEditFragment with a non-null mDraft is found or 20 s pass.
        // activity tracks the most recently launched activity, so a chain of started activities is
        // followed one at a time.
        long end = System.currentTimeMillis() + 20_000;
        while ((edit == null || edit.mDraft == null) && System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(mApplication).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
            }
            edit = find(((FragmentActivity) activity).getSupportFragmentManager());
        }
        // edit is null on timeout, so mDraft is read only when edit exists; either a missing
        // screen or a missing draft fails here.
        assertNotNull("the edit screen opens with its draft", edit == null ? null : edit.mDraft);
        return edit;
    }

    private static List<Medication> storedFor(Person person) throws Exception {
        // Matches rows on the person_local_id column; callers must not rely on the order of the
        // rows.
        return Content.get().getBaseDao(Medication.class).queryForEq("person_local_id", person.getLocalId());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component class, as the started intents here do.
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Unlike Supplier, holds may throw checked exceptions, so DAO queries can be used in
     * conditions without wrapping.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the main looper and the app's background work run until the condition holds (20 s at most). */
    private static void waitUntil(Condition condition) throws Exception {
        // The condition is checked before each idle, so one that already holds returns at once. On
        // timeout the method returns silently and leaves the check to the caller.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper by 100 ms of its clock, then sleeps 20 ms of real time so
        // background threads can progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /**
     * Depth-first search, parents before their child fragments; returns null when no edit screen
     * is attached.
     */
    private static MedicationEditFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MedicationEditFragment) {
                return (MedicationEditFragment) fragment;
            }
            MedicationEditFragment inner = find(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
