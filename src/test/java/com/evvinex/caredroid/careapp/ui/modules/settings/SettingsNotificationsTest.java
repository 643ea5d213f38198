/*
 * Drives the real settings screens under Robolectric to check that turning off a cared-for
 * person's phone reminders reaches storage and what the screens show. Setup puts a session both in
 * SessionController and in an AccountManager account, then stores the person with matching
 * Contact, Settings and CareGiverSettings rows. Each test launches MainShellActivity with a
 * settings module URI, follows every activity the app then starts, and taps list rows through
 * their adapters. Since the app works asynchronously, every check polls through waitFor, which
 * runs the main looper in 100 ms steps for up to ten seconds. The modal field holds the newest
 * launched activity and is shared by the tests, follow and find.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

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
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.common.preferences.PersonPreference;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A signed-in user opens the settings, picks the person they care for and turns off that person's
 * reminders on the phone: the change is saved where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationsTest {

    private Application application;
    private Person mia;
    /** The activity last opened (the settings are shown in modals). */
    private final Activity[] modal = new Activity[1];

    /** A signed-in user (the session as the registration stores it) cares for Mia (stored as a sync stores her). */
    @Before
    public void signedInUserCaringForMia() throws Exception {
        application = RuntimeEnvironment.getApplication();
        Session session = new Session("ann@example.com", "me-1", "c-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        SessionController.getInstance().resetState();
        Bundle userData = new Bundle();
        // The serialized session goes into the account's user data under the key "session", and
        // the account type comes from the cz_authority_account string, so a lookup of the
        // signed-in account agrees with the in-memory session.
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        // Later rows link to the person both by the local id read after the create below and by
        // the remote id "mia-1", so both must stay in step with this record.
        mia = new Person("mia-1", true);
        Content.get().getBaseDao(Person.class).create(mia);
        Contact contact = new Contact();
        contact.setPersonLocalId(mia.getLocalId());
        contact.setContactForPersonId("mia-1");
        contact.setBestName("Mia");
        Content.get().getBaseDao(Contact.class).create(contact);
        Settings settings = new Settings(mia.getLocalId());
        settings.setPersonId("mia-1");
        settings.setTimeZone("America/Chicago");
        Content.get().getBaseDao(Settings.class).create(settings);
        CareGiverSettings caregiverSettings = new CareGiverSettings();
        caregiverSettings.setPersonId("mia-1");
        caregiverSettings.setPersonLocalId(mia.getLocalId());
        // Calendar reminders start on, so the switch begins checked and a single tap turns it off.
        caregiverSettings.mReceivePushNotificationCalendarReminders = true;
        Content.get().getBaseDao(CareGiverSettings.class).create(caregiverSettings);
    }

    @Test
    public void turningOffCalendarRemindersIsSavedForThePerson() throws Exception {
        SettingsAccountFragment account = openMiasNotificationSettings();
        assertTrue(account.mBelovedNotificationPhoneCalendarEvents.isChecked());

        // The user turns the calendar reminders switch off.
        click(account.getListView(), account.mBelovedNotificationPhoneCalendarEvents);

        // The save can finish after the tap returns, so the stored row is polled: the first
        // CareGiverSettings row whose person_local_id column equals the person's local id.
        assertTrue("the change reaches the database", waitFor(() -> {
            try {
                CareGiverSettings stored = Content.get().getBaseDao(CareGiverSettings.class)
                        .queryBuilder().where().eq("person_local_id", mia.getLocalId()).queryForFirst();
                // The condition holds once the stored flag reads false.
                return !stored.mReceivePushNotificationCalendarReminders;
            } catch (java.sql.SQLException e) {
                // A checked SQLException cannot leave a BooleanSupplier, so it is rethrown as an
                // AssertionError that fails the test at once.
                throw new AssertionError(e);
            }
        }));
        // The switch must show the new state too, not only the stored row.
        assertFalse(account.mBelovedNotificationPhoneCalendarEvents.isChecked());
    }

    /** Medication reminders are a setting of this device: the list of people shows them off for Mia. */
    @Test
    public void turningOffMedicationRemindersMarksThePersonInTheList() throws Exception {
        SettingsMainFragment main = openSettings();
        // Rows of the main list are keyed by the person's local id as a string.
        PersonPreference row = (PersonPreference) main.findPreference(String.valueOf(mia.getLocalId()));
        // Before any change the row's medication colour is the theme's primary colour; the test
        // later waits for the error colour instead.
        assertEquals(CareDroidTheme.getInstance().getColorPrimary(), row.mMedicationsColor);

        // The same main fragment is passed on so its row can be read again after the account
        // screen has changed the setting.
        SettingsAccountFragment account = openMiasNotificationSettings(main);
        assertTrue(account.mBelovedNotificationPhoneMedicationReminders.isChecked());
        click(account.getListView(), account.mBelovedNotificationPhoneMedicationReminders);

        assertTrue("the list shows Mia's medication reminders off", waitFor(() -> {
            Preference shown = main.findPreference(String.valueOf(mia.getLocalId()));
            // The row can be rebuilt after the change, so the preference is looked up anew on each
            // poll and its type checked before its colour is read.
            return shown instanceof PersonPreference
                    && ((PersonPreference) shown).mMedicationsColor == CareDroidTheme.getInstance().getColorError();
        }));
        // The controller, asked by the remote id, must agree with the list.
        assertFalse(SettingsController.getInstance().isMedicationsRemindersActivated("mia-1"));
    }

    /** The settings module as the person menu opens it (EvviNexFragment.onSettingsClickAsked), with Mia's row shown. */
    private SettingsMainFragment openSettings() throws Exception {
        Intent intent = new Intent(application, MainShellActivity.class);
        // Builds an edit-action URI carrying MAIN view parameters, aimed at the person's local id
        // and the "settings" module.
        intent.setData(ModuleUri.performActionEdit(new SettingsParameters(SettingsParameters.ViewType.MAIN).toActionParameters())
                .forPerson(mia.getLocalId()).on("settings").build());
        // The shell is the first value of modal; follow replaces it with each activity the shell
        // starts.
        modal[0] = launch(intent);
        SettingsMainFragment main = follow(SettingsMainFragment.class);
        assertNotNull("the settings open", main);
        // The rows load asynchronously, so the person's row is awaited before anyone taps it.
        assertTrue("Mia's row shows", waitFor(() -> main.findPreference(String.valueOf(mia.getLocalId())) != null));
        return main;
    }

    private SettingsAccountFragment openMiasNotificationSettings() throws Exception {
        return openMiasNotificationSettings(openSettings());
    }

    /** The user taps Mia's row: her notification settings open in a modal of their own. */
    private SettingsAccountFragment openMiasNotificationSettings(SettingsMainFragment main) throws Exception {
        // The tap makes the app start a new activity, which follow launches and stores in modal;
        // its return value is not used because the fragment may be found before it has loaded the
        // person.
        click(main.getListView(), main.findPreference(String.valueOf(mia.getLocalId())));
        follow(SettingsAccountFragment.class);
        assertTrue("Mia's notification settings open",
                waitFor(() -> {
                    SettingsAccountFragment account = find(modal[0], SettingsAccountFragment.class);
                    return account != null && account.mPerson != null && account.getView() != null;
                }));
        return find(modal[0], SettingsAccountFragment.class);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Robolectric does not start activities on startActivity, so the class is read from the
        // intent's component, which must be set, and built with setup, which runs create, start
        // and resume.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Opens each activity the app starts, as Android would, until one shows a fragment of that type. */
    private <T extends Fragment> T follow(Class<T> type) throws InterruptedException {
        // Each poll launches at most one pending intent, so a chain of started activities is
        // followed one per round and modal ends on the newest; the wait's result is ignored, so on
        // timeout this returns null for the caller to assert on.
        waitFor(() -> {
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null) {
                try {
                    modal[0] = launch(next);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return find(modal[0], type) != null;
        });
        return find(modal[0], type);
    }

    /** Taps a preference's row in its list, as the user does. */
    private static void click(ListView list, Preference preference) {
        // Matches rows by identity, so the preference must be the very instance the list shows;
        // performItemClick with a null view runs the list's item click listener as a tap would,
        // and no match fails the test naming the key.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
        // Any activity that is not a FragmentActivity, null included, yields null.
        return activity instanceof FragmentActivity ? find(((FragmentActivity) activity).getSupportFragmentManager(), type) : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Searches depth-first through each fragment and then its child manager; only added
        // fragments match, though children of one not added are still searched.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (T) fragment;
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 000 ms of wall-clock time; each round runs main-looper tasks for 100
        // ms of simulated time, tests the condition, then sleeps 20 ms for other threads. A
        // condition true on the third round returns after three 100 ms idles and two sleeps; on
        // timeout this returns false instead of failing.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
