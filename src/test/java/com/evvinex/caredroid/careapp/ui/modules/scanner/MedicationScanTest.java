/*
 * Checks the scanner module's two scan actions. A medication scan must start MedCaptureActivity
 * with a MedicationScanFragment whose view, camera host and shutter controls are up; a card scan
 * carrying an insurance scanner's parameters must start CardCaptureActivity with a
 * CardScanFragment. signInAmy runs before each test, granting the camera permission and seeding
 * the session, the account and every per-person row: person, own contact, dossier, settings and
 * caregiver settings. Each test starts the shell, asks the action, idles the looper once and
 * launches the activity it queued. The local waitFor returns the first non-null value, or null
 * after five seconds, and leaves the failure to the caller's assertNotNull.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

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
import com.evvinex.caredroid.careapp.ui.activity.CardCaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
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
 * The scanner module from the main shell: the medication scan action (the medication list's add
 * button, the scan promotion) starts the capture screen with the label scanner and its camera host;
 * the card scan action (insurance, wallet) starts the card capture screen with the card scanner.
 * The camera is a stand-in (see scanner/camera/pods).
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationScanTest {

    private Application mApplication;
    private Person mAmy;

    @Before
    public void signInAmy() throws Exception {
        mApplication = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the capture screens find the permission already
        // held.
        shadowOf(mApplication).grantPermissions(Manifest.permission.CAMERA);
        Session session = new Session("amy@example.com", "p-amy", "c-amy", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(mApplication).addAccountExplicitly(
                new Account(session.getEmail(), mApplication.getString(R.string.cz_authority_account)), null, userData);
        // The person id matches the session's person id and the contact's mContactForPersonId
        // below.
        mAmy = new Person("p-amy", true);
        Content.get().getBaseDao(Person.class).create(mAmy);
        Contact self = new Contact(mAmy.getLocalId());
        self.mName = "Amy";
        self.mContactForPersonId = "p-amy";
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        // Dossier, Settings and CareGiverSettings rows are created for the person as well as the
        // contact.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(mAmy.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(mAmy.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(mAmy.getLocalId()));
    }

    @Test
    public void theMedicationScanActionOpensTheLabelScanner() throws Exception {
        MainShellActivity shell = startShell();
        // As the medication list's add button asks it when the scanner is on.
        ModuleUri scan = ModuleUri.performActionScanMedication();
        // The return value of withSource is not kept, so the call must change the builder in place
        // before forPerson and on are called.
        scan.withSource("Medication");
        shell.onModuleActionAsked(scan.forPerson(mAmy.getLocalId()).on("medications").build());
        // The intent is read right after one idle, without polling, so the shell must start the
        // capture activity from work already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(mApplication).getNextStartedActivity();
        assertNotNull("the capture screen starts", opened);
        assertEquals(MedCaptureActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity capture = launch(opened);
        MedicationScanFragment scanner = waitFor(() -> {
            MedicationScanFragment f = find(capture.getSupportFragmentManager(), MedicationScanFragment.class);
            // Returns null until the fragment is attached, has a view and has its camera host,
            // which keeps waitFor polling.
            return f != null && f.getView() != null && f.mCameraHost != null ? f : null;
        });
        assertNotNull("the label scanner shows with its camera host", scanner);
        // The person's local id carries through into the scanner's own uri.
        assertEquals(mAmy.getLocalId(), ModuleUri.getPersonId(scanner.getUri()));
        assertTrue(scanner.mControlScanShutterRoot.isShown());
    }

    @Test
    public void theCardScanActionOpensTheCardScanner() throws Exception {
        MainShellActivity shell = startShell();
        // As the insurance list asks it once the user picked the card's type (InsuranceFragment.onCardTypeSelected).
        ModuleUri scanCard = ModuleUri.performActionScanCard();
        // A scanner list holding one insurance card scanner, passed as a parcelable argument under
        // the key CardScanFragment reads.
        CardScannersParameters.Builder scanners = CardScannersParameters.builder();
        scanners.with(CardScannerParameters.builder("Insurance").parameters);
        scanCard.withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS, scanners.parameters);
        scanCard.withParameter("rationale_type", 2);
        shell.onModuleActionAsked(scanCard.forPerson(mAmy.getLocalId()).on("insurance").build());
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(mApplication).getNextStartedActivity();
        assertNotNull("the capture screen starts", opened);
        assertEquals(CardCaptureActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity capture = launch(opened);
        CardScanFragment scanner = waitFor(() -> {
            CardScanFragment f = find(capture.getSupportFragmentManager(), CardScanFragment.class);
            return f != null && f.getView() != null ? f : null;
        });
        assertNotNull("the card scanner shows", scanner);
    }

    private MainShellActivity startShell() throws Exception {
        // The shell is built without an explicit intent.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        // This waitFor returns null on timeout instead of failing, so the assertion turns a
        // timeout into a failure.
        assertNotNull(waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        return shell;
    }

    @SuppressWarnings("unchecked")
    private static FragmentActivity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Idles the main looper 50 ms, then reads the value; returns it when non-null, or whatever was
     * read once 5 s of wall-clock time have passed, which may be null. Even a value that is ready
     * at once costs one idle.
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
     * Depth-first through each fragment and its child fragments; returns the first of the type, or
     * null.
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
