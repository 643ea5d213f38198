/*
 * Checks that the medication scan promotion, opened as a modal, hands control back to the shell,
 * which then starts the medication scanner. Sign-in is done locally with no server. A session goes
 * into the session controller and into an account-manager account, and the person, a self contact,
 * a dossier and the settings rows are created in the local database. The test starts the shell,
 * asks it for the promotion's edit action and launches the activity intent the shell started. It
 * taps the scan action, then replays the modal's result to the shell and checks the next activity
 * it starts. waitFor pumps the main looper for up to 5 s, and find searches fragments depth-first.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.MedCaptureActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The medication scan promotion, reached by its app link (people/<id>/medications/all/start-scanning):
 * it opens as a modal, and its scan action closes it handing the shell the medications module's
 * next step for that person (the medication scanner, or the add screen when the scanner is off).
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationsScanPromoteTest {

    /**
     * The application every step reads started intents and permissions from.
     */
    private Application mApplication;
    private Person mAmy;

    @Before
    public void signInAmy() throws Exception {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(Manifest.permission.CAMERA);
        // The same session goes to the session controller and, serialized under the key "session",
        // into the user data of an account of the app's authority account type.
        Session session = new Session("amy@example.com", "p-amy", "c-amy", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(mApplication).addAccountExplicitly(
                new Account(session.getEmail(), mApplication.getString(R.string.cz_authority_account)), null, userData);
        mAmy = new Person("p-amy", true);
        Content.get().getBaseDao(Person.class).create(mAmy);
        // The contact is flagged as the person's own contact, linked by both the local id and the
        // server id "p-amy".
        Contact self = new Contact(mAmy.getLocalId());
        self.mName = "Amy";
        self.mContactForPersonId = "p-amy";
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        // A dossier, settings and caregiver settings row for the person, each made by its class's
        // create factory for the person's local id.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(mAmy.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(mAmy.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(mAmy.getLocalId()));
    }

    @Test
    public void theScanActionHandsOverToTheMedicationsModule() throws Exception {
        // setup() takes the shell through create, start and resume.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        // Waits until the shell has published a current person, before any module action is asked
        // of it.
        assertNotNull(waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        // What MedicationsScanPromoteResolver makes of the link people/<id>/medications/all/start-scanning.
        shell.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(mAmy.getLocalId()).on("medications_scan_promote").build());
        // Drains the main looper so the shell's handling of the action runs, including starting
        // the modal activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(mApplication).getNextStartedActivity();
        assertNotNull("the promotion opens as a modal", opened);
        // Robolectric only records a started activity; launch builds that activity from the
        // recorded intent.
        FragmentActivity modal = launch(opened);
        MedicationsScanPromoteFragment promote = waitFor(() -> {
            MedicationsScanPromoteFragment f = find(modal.getSupportFragmentManager(), MedicationsScanPromoteFragment.class);
            // The fragment can be attached before its view exists or before its selected person
            // has loaded; the wait needs all three.
            return f != null && f.getView() != null && f.mSelectedPerson != null ? f : null;
        });
        assertNotNull("the scan promotion shows", promote);

        promote.getView().findViewById(R.id.module_medications_scan_promote_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The scan action ends the modal activity instead of navigating inside it.
        assertTrue("the promotion closes", modal.isFinishing());
        // The shell gets the modal's result and goes on to the medication scanner for Amy.
        shadowOf(shell).receiveResult(opened, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent scanner = shadowOf(mApplication).getNextStartedActivity();
        assertNotNull("the scanner starts", scanner);
        assertEquals(MedCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The started scanner carries its navigation URI as an extra; its person id and entity
        // name identify the medications module for this person.
        android.net.Uri scanUri = scanner.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI);
        assertEquals(mAmy.getLocalId(), ModuleUri.getPersonId(scanUri));
        assertEquals("medications", ModuleUri.getEntityName(scanUri));
    }

    @SuppressWarnings("unchecked")
    private static FragmentActivity launch(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded from the intent's component name; the cast is unchecked,
        // hence the suppression.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Each round advances the main looper clock by 50 ms and then sleeps 20 ms of real time so
     * background threads can progress. It returns null when 5 s of wall-clock time pass, so
     * callers assert on the result instead of getting an exception here.
     */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first over attached fragments: each fragment is tested before its own children, and
     * the first match wins; returns null when nothing matches.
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
