/*
 * Tests that run against a SignedUpCarer harness, built in @Before and stopped in @After. Screens
 * the app starts are built in show() the way Android would build them and kept in screens, with
 * the newest on top; after a screen finishes, tests destroy the top one themselves. The
 * RequestedSyncs shadow, installed through @Config, records the extras of every requestSync call
 * in a static list. Tests clear that list before an action and then poll it. The time zone test
 * hands the FULL_BY_USER bundle to SignInTest.runTheAppsSyncAdapter and then reads the settings
 * that the harness's server holds.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.pods.timezonepicker.TimeZoneInfo;
import com.evvinex.caredroid.pods.timezonepicker.TimeZonePickerDialog;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * A signed-up user opens the settings from the main shell, taps Grandma's row, then her time zone,
 * and picks "Europe/Paris" in the time zone picker: the row shows it, her settings record on the
 * phone holds it, and once the screen is closed the sync it asks for carries it to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTimeZoneTest.RequestedSyncs.class)
public class SettingsTimeZoneTest {

    /**
     * This zone id is matched against TimeZoneInfo.mTzId in the picker's list, against the stored
     * Settings row and against the server's time_zone field.
     */
    private static final String PARIS = "Europe/Paris";

    private SignedUpCarer app;
    /** The screens started over the shell, last on top. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void signedUpCaringForGrandma() throws Exception {
        // A new harness per test, so each test starts from its own app state.
        app = new SignedUpCarer("tz@example.com");
        app.syncAndStartShell();
    }

    @After
    public void stopServer() {
        // Runs after every test, whether it passed or failed.
        app.stop();
    }

    @Test
    public void aPickedTimeZoneIsSavedForThePersonAndSent() throws Exception {
        SettingsAccountFragment account = openGrandmasAccountSettings();
        assertTrue("the time zone row can be tapped for Grandma", account.mBelovedTimeZonePreference.isEnabled());

        // The time zone row opens the picker; the user taps Paris in its list.
        click(account.getListView(), account.mBelovedTimeZonePreference);
        FragmentActivity screen = account.requireActivity();
        // The picker is a dialog fragment added to the settings activity. Waiting first for the
        // fragment and then for its dialog to show ensures the list exists before the decor view
        // is searched.
        SignedUpCarer.waitFor(() -> SignedUpCarer.find(screen.getSupportFragmentManager(), TimeZonePickerDialog.class) != null);
        TimeZonePickerDialog picker = SignedUpCarer.find(screen.getSupportFragmentManager(), TimeZonePickerDialog.class);
        SignedUpCarer.waitFor(() -> picker.getDialog() != null && picker.getDialog().isShowing());
        ListView zones = findListView(picker.getDialog().getWindow().getDecorView());
        assertNotNull("the picker lists the zones", zones);
        int paris = positionOf(zones.getAdapter(), PARIS);
        // performItemClick with a null view, the row's position and the adapter's id for that row
        // runs the list's item click listener as a tap would.
        zones.performItemClick(null, paris, zones.getAdapter().getItemId(paris));

        // The stored value is polled because the save is asynchronous; the summary check that
        // follows shows that the row's display was updated as well.
        SignedUpCarer.waitFor(() -> PARIS.equals(storedTimeZone(app.mPerson.getLocalId())));
        assertEquals(PARIS, String.valueOf(account.mBelovedTimeZonePreference.getSummary()));
        SignedUpCarer.waitFor(() -> picker.getDialog() == null || !picker.getDialog().isShowing());

        // The toolbar's back arrow closes the screen, which asks for a full sync (the time zone moves
        // dated records); Android runs it.
        RequestedSyncs.REQUESTED.clear();
        assertNotNull("the screen shows a back arrow", account.mToolbar.getNavigationIcon());
        // navigationButton takes the toolbar's first ImageButton child, which the assertion above
        // expects to be the back arrow.
        navigationButton(account.mToolbar).performClick();
        SignedUpCarer.waitFor(screen::isFinishing);
        // Android destroys the finished screen.
        screens.get(screens.size() - 1).pause().stop().destroy();
        Bundle[] full = new Bundle[1];
        // Each poll scans every recorded bundle, skips those without sync parameters and keeps the
        // last one whose deserialized strategy is FULL_BY_USER.
        SignedUpCarer.waitFor(() -> {
            for (Bundle extras : RequestedSyncs.REQUESTED) {
                String parameters = extras.getString(SyncService.KEY_SYNC_PARAMETERS);
                if (parameters != null && SyncParameters.deserialize(parameters).getStrategy() == SyncParameters.Strategy.FULL_BY_USER) {
                    full[0] = extras;
                }
            }
            return full[0] != null;
        });
        // The sync adapter runs with that exact bundle, so the strategy the screen requested is
        // the one that executes.
        SignInTest.runTheAppsSyncAdapter(app.mApplication, full[0]);

        JsonObject sent = app.mServer.personSettings(app.mPersonId);
        assertEquals("the server has Grandma's new time zone", PARIS,
                sent.has("time_zone") && !sent.get("time_zone").isJsonNull() ? sent.get("time_zone").getAsString() : null);
    }

    /** A push switch changed before a reminders switch is still sent: closing the screen asks for Grandma's sync. */
    @Test
    public void aChangedSwitchIsSentAfterTheRemindersSwitch() throws Exception {
        SettingsAccountFragment account = openGrandmasAccountSettings();
        click(account.getListView(), account.mBelovedNotificationPhoneCalendarEvents);
        // The second tap waits until the first switch's save under the caregiver settings updater
        // id has finished, so the two changes reach the editor one after the other.
        SignedUpCarer.waitFor(() -> !Content.get().edit().isSaving(SettingsAccountFragment.CAREGIVER_SETTINGS_UPDATER_ID));
        click(account.getListView(), account.mBelovedNotificationPhoneMedicationReminders);
        RequestedSyncs.REQUESTED.clear();
        navigationButton(account.mToolbar).performClick();
        screens.get(screens.size() - 1).pause().stop().destroy();
        // Passes as soon as any sync is requested after the clear; its strategy is not checked.
        SignedUpCarer.waitFor(() -> !RequestedSyncs.REQUESTED.isEmpty());
    }

    /** Opens the settings as the person menu's settings button (EvviNexFragment.onSettingsClickAsked) asks the shell, then Grandma's row. */
    private SettingsAccountFragment openGrandmasAccountSettings() throws InterruptedException {
        // The edit action carries SettingsParameters with the MAIN view type, for Grandma's local
        // id, on the "settings" module.
        app.mShell.onModuleActionAsked(ModuleUri.performActionEdit(new SettingsParameters(SettingsParameters.ViewType.MAIN).toActionParameters())
                .forPerson(app.mPerson.getLocalId()).on("settings").build());
        SettingsMainFragment main = show(SettingsMainFragment.class);
        // The main settings screen keys each person's row by that person's local id written as a
        // string.
        String rowKey = String.valueOf(app.mPerson.getLocalId());
        SignedUpCarer.waitFor(() -> main.findPreference(rowKey) != null);
        click(main.getListView(), main.findPreference(rowKey));
        SettingsAccountFragment account = show(SettingsAccountFragment.class);
        // The account fragment must have loaded the person before the tests read or tap its
        // preferences.
        SignedUpCarer.waitFor(() -> account.mPerson != null);
        return account;
    }

    /** Starts each screen the app asks for, as Android would, until one shows a fragment of that type with its view. */
    private <T extends Fragment> T show(Class<T> type) throws InterruptedException {
        // A one-element list carries the match out of the lambda, because the lambda cannot assign
        // a local variable.
        List<T> found = new ArrayList<>();
        // Each poll starts at most one newly requested activity and pushes its controller onto
        // screens. It then searches only the top screen, and rejects a fragment whose view is not
        // yet created.
        SignedUpCarer.waitFor(() -> {
            Intent next = shadowOf(app.mApplication).getNextStartedActivity();
            if (next != null) {
                screens.add(Robolectric.buildActivity(activityClass(next), next).setup());
            }
            T fragment = screens.isEmpty() ? null
                    : SignedUpCarer.find(((FragmentActivity) screens.get(screens.size() - 1).get()).getSupportFragmentManager(), type);
            // found is emptied before each check, so after the wait it holds only the match from
            // the final, passing poll.
            found.clear();
            if (fragment != null && fragment.getView() != null) found.add(fragment);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an AssertionError, so callers such as the
            // polling lambda in show need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String storedTimeZone(long personLocalId) {
        try {
            Settings settings = Content.get().getBaseDao(Settings.class).queryBuilder()
                    .where().eq("person_local_id", personLocalId).queryForFirst();
            // Returns null when the person has no Settings row yet, which keeps the poll running.
            return settings == null ? null : settings.getTimeZone();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a preference's row in its list, as the user does. */
    private static void click(ListView list, Preference preference) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Uses an identity comparison, because the adapter's items are the Preference objects
            // themselves. A preference not listed fails the test.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    private static int positionOf(ListAdapter zones, String tzId) {
        for (int i = 0; i < zones.getCount(); i++) {
            // Every item is cast to TimeZoneInfo, so this works only with the picker's own
            // adapter.
            if (tzId.equals(((TimeZoneInfo) zones.getItem(i)).mTzId)) {
                return i;
            }
        }
        throw new AssertionError("the picker does not list " + tzId);
    }

    private static View navigationButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Searches depth first in child order and returns the first ListView found, or null.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Android's sync manager as this test sees it: every sync the app requests is kept (the plain shadow keeps only the last). */
    @Implements(android.content.ContentResolver.class)
    public static class RequestedSyncs extends ShadowContentResolver {

        /**
         * The list is static because shadow methods are static, and it is copy-on-write because
         * syncs may be added while a test iterates over it. It keeps entries across tests, so each
         * test clears it before use.
         */
        static final List<Bundle> REQUESTED = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void requestSync(Account account, String authority, Bundle extras) {
            REQUESTED.add(extras);
            // Delegates to the plain shadow so that its own bookkeeping of the request still
            // happens.
            ShadowContentResolver.requestSync(account, authority, extras);
        }
    }
}
