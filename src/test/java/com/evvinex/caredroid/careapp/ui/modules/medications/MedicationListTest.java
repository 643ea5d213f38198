/*
 * Checks the medications list and viewer through the main shell's bottom navigation, with the
 * app's domain pointed at a stub server. The @Before method seeds a signed-in person with contact,
 * dossier, settings and caregiver settings rows. store writes medications straight to the database
 * before the shell is opened. openList taps the Medications item and waits until the list fragment
 * has rows, which the tests then read, click or measure. waitFor and find are the same 5 s polling
 * and depth-first fragment search used by SurgeryAddTest.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceTest;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerTabMedInfo;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerTabRefillInfo;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The medications module from the main shell: the list tab of the medications root lists the
 * person's medications by name, and tapping one opens its viewer (a modal) with the med info and
 * refill info tabs; on a 640 dp high phone its rows and + button show under the adherence card.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicationListTest {

    /**
     * Started and stopped around each test.
     */
    private StubServer mServer;
    private Application mApplication;
    /**
     * The signed-in person whose medications are stored and listed.
     */
    private Person mAmy;

    @Before
    public void signInAmy() throws Exception {
        mServer = StubServer.start(0);
        // The domain is set to the stub server before any shell is built.
        SettingsController.getInstance().setDomain(mServer.baseUrl());
        mApplication = RuntimeEnvironment.getApplication();
        Session session = new Session("amy@example.com", "p-amy", "c-amy", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        // The session is set in memory and also serialized into an OS account of the app's
        // authority account type.
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(mApplication).addAccountExplicitly(
                new Account(session.getEmail(), mApplication.getString(R.string.cz_authority_account)), null, userData);
        mAmy = new Person("p-amy", true);
        Content.get().getBaseDao(Person.class).create(mAmy);
        Contact self = new Contact(mAmy.getLocalId());
        self.mName = "Amy";
        self.mContactForPersonId = "p-amy";
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        // Dossier, settings and caregiver settings rows are all keyed by the person's local id.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(mAmy.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(mAmy.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(mAmy.getLocalId()));
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void thePersonsMedicationsAreListedByName() throws Exception {
        store("m-1", "Lisinopril", null);
        store("m-2", "Aspirin", null);

        MedicationsFragment list = openList();

        // Counts the laid-out child rows: both stored medications must show.
        assertEquals(2, list.mMedicationsList.getChildCount());
        assertEquals("Aspirin", nameOfRow(list, 0));
        // Lisinopril was stored first and Aspirin second, yet row 0 reads Aspirin, so the list
        // must order by name rather than by insertion.
        assertEquals("Lisinopril", nameOfRow(list, 1));
    }

    @Test
    public void tappingAMedicationOpensItsViewerWithItsTabs() throws Exception {
        store("m-1", "Lisinopril", "Once a day with food");
        MedicationsFragment list = openList();
        // Drops activities started while the list was opened, so the next intent read below is the
        // one the row tap starts.
        shadowOf(mApplication).clearNextStartedActivities();

        list.mMedicationsList.getChildAt(0).performClick();
        // Runs whatever the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(mApplication).getNextStartedActivity();
        assertNotNull("the viewer opens", next);
        FragmentActivity modal = launch(next);
        // Waits until the tab is attached, has a view and shows non-empty instructions. The text
        // is the mFrequency value that store wrote, so Once a day with food appears there.
        MedicationViewerTabMedInfo info = waitFor(() -> {
            MedicationViewerTabMedInfo tab = find(modal.getSupportFragmentManager(), MedicationViewerTabMedInfo.class);
            return tab != null && tab.getView() != null && tab.mLabeledInstructions.getText().length() > 0 ? tab : null;
        });
        assertNotNull("the med info tab shows the medication's instructions", info);
        assertEquals("Once a day with food", info.mLabeledInstructions.getText().toString());
        MedicationViewerFragment viewer = find(modal.getSupportFragmentManager(), MedicationViewerFragment.class);
        // String.valueOf turns a null title into the text null, so a missing title fails the
        // comparison instead of throwing.
        assertEquals("Lisinopril", String.valueOf(viewer.mToolbar.getTitle()));
        assertNotNull("the refill info tab is there too", find(modal.getSupportFragmentManager(), MedicationViewerTabRefillInfo.class));
    }

    /**
     * Qualifiers give a screen 320 dp wide and 640 dp high.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void onA640dpHighPhoneTheRowsAndTheAddButtonShowUnderTheAdherenceCard() throws Exception {
        // A daily 08:00 reminder, and today's dose taken, as the adherence sync stores it.
        AdherenceTest.storeTodaysDose(mAmy, "taken");

        MedicationsFragment list = openList();

        // The card must be shown and laid out with a height before the rows' visibility below is
        // meaningful.
        assertNotNull("the adherence card shows", waitFor(() -> list.mAdherenceProgressCard.isShown() && list.mAdherenceProgressCard.getHeight() > 0 ? list : null));
        Rect shown = new Rect();
        // getGlobalVisibleRect returns true when any part of the row is on screen.
        assertTrue("a row shows", list.mMedicationsList.getHeight() > 0 && list.mMedicationsList.getChildAt(0).getGlobalVisibleRect(shown));
        // For the + button, the visible rectangle's height must also equal the button's full
        // height, so a button partly cut off by the screen edge fails.
        assertTrue("the + button shows", list.mFloatingActionButton.getGlobalVisibleRect(shown) && shown.height() == list.mFloatingActionButton.getHeight());
    }

    /** Amy's medication as the sync stores it. */
    private void store(String id, String name, String instructions) throws Exception {
        // instructions may be null, as in the first test; the value goes into mFrequency, which
        // the viewer shows as instructions.
        Medication medication = Medication.createSimpleMedication(mAmy, name);
        // Gives the medication an id, as the sync would store it.
        medication.setId(id);
        medication.mFrequency = instructions;
        Content.get().getBaseDao(Medication.class).create(medication);
    }

    /** Starts the main shell, asks it for Amy's medications (as the navigation does) and waits for the list's rows. */
    private MedicationsFragment openList() throws Exception {
        // Built with the default intent.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull(waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        // The shell's bottom bar: a tap on Medications.
        TextView item = waitFor(() -> HomeApp.withText(shell.findViewById(R.id.main_shell_bottom_navigation), mApplication.getString(R.string.module_title_medications)));
        ((View) item.getParent()).performClick();
        FragmentActivity listed = shell;
        // Needs stored rows: with none, waitFor returns null after 5 s and the assertion below
        // fails.
        MedicationsFragment list = waitFor(() -> {
            MedicationsFragment f = find(listed.getSupportFragmentManager(), MedicationsFragment.class);
            return f != null && f.getView() != null && f.mMedicationsList.getChildCount() > 0 ? f : null;
        });
        assertNotNull("the medications list shows its rows", list);
        return list;
    }

    private static String nameOfRow(MedicationsFragment list, int row) {
        // row indexes laid-out child views, so the row must be on screen.
        return ((TextView) list.mMedicationsList.getChildAt(row).findViewById(R.id.list_item_medication_name)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static FragmentActivity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name its component class; the built activity must be a FragmentActivity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T> T waitFor(Supplier<T> value) throws Exception {
        // A wall-clock deadline of 5 s. The looper advances 50 ms per round, and null is returned
        // if no value appears.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first, parents before children; the first fragment of that type wins, and null is
     * returned if none is attached.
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
