/*
 * Exercises the insurance list, the plan viewer and the add-card flow for a person prepared
 * locally, with no server. A plan is written through the app's content editor, the shell is
 * started and asked for the insurance view action, and the tests then read the list adapter, tap
 * rows and buttons, and follow any activity started with ask or follow. The second test stops at
 * the intent that would start the card capture screen and inspects the module URI it carries. The
 * helpers have the same shape as those of the card add test; waitFor returns null on timeout, so
 * each result is asserted.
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
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.support.v4.media.MediaDescriptionCompatApi21;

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

/** The insurance plans list: a stored plan is listed with its provider and opens in the plan viewer showing its fields; the add button starts the card scanner for the chosen card type. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceViewerTest {

    @Test
    public void aStoredPlanIsListedAndItsPageShowsItsFields() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann");
        // As the insurance edit screen stores a typed health card (through the app's content editor).
        InsurancePlan plan = new InsurancePlan();
        // The plan belongs to the signed-in person by local id.
        plan.setPersonLocalId(ann.getLocalId());
        // The card label Health is turned into the plan type; the list later shows Health as the
        // row label.
        plan.setTypeFromCardLabel("Health");
        plan.setInsuranceProviderName("Acme Health");
        plan.setMemberId("XJ123456");
        plan.setGroupId("G-77");
        plan.setRxGroupId("RX-9");
        plan.setPhoneNumber("800-555-0199");
        // createdAt is given as an ISO-8601 UTC timestamp string.
        plan.setCreatedAt("2024-05-01T10:00:00.000Z");
        plan.setIsNew(true);
        // The row is polled for below rather than assumed written when store returns.
        Content.get().edit().store(1, InsurancePlan.class, plan);
        InsurancePlan stored = waitFor(() -> {
            try {
                // An empty result maps to null, so waitFor keeps polling.
                List<InsurancePlan> rows = Content.get().getBaseDao(InsurancePlan.class).queryForEq(InsurancePlan.MEMBER_ID, "XJ123456");
                return rows.isEmpty() ? null : rows.get(0);
            } catch (java.sql.SQLException e) {
                throw new RuntimeException(e);
            }
        });
        assertNotNull("the plan was stored", stored);
        // The shell starts only after the plan exists, so the list has it on its first load.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));

        // If the view action starts an activity, ask follows it; otherwise the shell is returned.
        FragmentActivity listed = ask(application, shell, ModuleUri.performActionView().forPerson(ann.getLocalId()).on("insurance").build());
        InsuranceFragment list = waitFor(() -> {
            InsuranceFragment f = find(listed.getSupportFragmentManager(), InsuranceFragment.class);
            // The adapter fills after the fragment shows, so the test waits for a row in it.
            return f != null && f.mInsurancePlansAdapter != null && f.mInsurancePlansAdapter.getCount() > 0 ? f : null;
        });
        assertNotNull("the insurance list shows a plan", list);
        // Exactly the one stored plan is listed.
        assertEquals(1, list.mInsurancePlansAdapter.getCount());
        // The row view is built directly from the adapter with no recycled view, so its texts can
        // be read without laying out the list.
        View row = list.mInsurancePlansAdapter.getView(0, null, list.mInsuranceCardsList);
        assertEquals("Health", ((TextView) row.findViewById(R.id.list_item_insurance_plan_label)).getText().toString());
        // The provider name is the row's description.
        assertEquals("Acme Health", ((TextView) row.findViewById(R.id.list_item_insurance_plan_description)).getText().toString());

        // Tapping the plan (the list's first row is its header) opens the plan's page.
        list.mInsuranceCardsList.performItemClick(row, 1, 1);
        // The tap used list position 1 while the plan is adapter index 0, because the header takes
        // list position 0. follow then picks up any activity the tap started.
        FragmentActivity shown = follow(application, listed);
        InsuranceViewerFragment viewer = waitFor(() -> {
            InsuranceViewerFragment f = find(shown.getSupportFragmentManager(), InsuranceViewerFragment.class);
            // Waits until the member id view holds the plan's value, which shows the plan was
            // bound to the page.
            return f != null && f.getView() != null
                    && "XJ123456".contentEquals(((TextView) f.getView().findViewById(R.id.module_insurance_viewer_member_id)).getText()) ? f : null;
        });
        assertNotNull("the plan page shows the member id", viewer);
        View page = viewer.requireView();
        assertEquals("Acme Health", ((TextView) page.findViewById(R.id.module_insurance_viewer_insurance_provider)).getText().toString());
        // The phone row is visible because the plan has a phone number.
        assertEquals(View.VISIBLE, page.findViewById(R.id.module_insurance_viewer_phone_number_container).getVisibility());
        assertEquals("800-555-0199", ((TextView) page.findViewById(R.id.module_insurance_viewer_phone_number)).getText().toString());
        // Fields the plan does not have are hidden, and with no card photo the add-photo button shows.
        assertEquals("G-77", ((TextView) page.findViewById(R.id.module_insurance_viewer_group_number)).getText().toString());
        // The Rx group number is shown as stored.
        assertEquals("RX-9", ((TextView) page.findViewById(R.id.module_insurance_viewer_rx_group_number)).getText().toString());
        // The plan sets no Rx BIN, so that row is gone.
        assertEquals(View.GONE, page.findViewById(R.id.module_insurance_viewer_rx_bin_container).getVisibility());
        // No card photo was stored, so the add-photo button is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.module_insurance_plan_add_photo).getVisibility());
    }

    @Test
    public void theAddButtonOffersTheCardTypesAndStartsTheCardScannerForTheChosenOne() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Granted on the shadow application before any screen starts, so every camera permission
        // check in the flow sees it granted.
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        Person ann = signInAs(application, "person-ann", "Ann");
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        assertNotNull("the shell loaded the person", waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        FragmentActivity listed = ask(application, shell, ModuleUri.performActionView().forPerson(ann.getLocalId()).on("insurance").build());
        InsuranceFragment list = waitFor(() -> {
            InsuranceFragment f = find(listed.getSupportFragmentManager(), InsuranceFragment.class);
            return f != null && f.getView() != null ? f : null;
        });
        assertNotNull("the insurance list opened", list);

        // The add button lives in the quick-return layout's bottom view, not in the list's main
        // view.
        list.mQuickReturnLayout.mQuickReturnBottomViewInfo.mView.findViewById(R.id.wallet_cards_sticky_view_action_add).performClick();
        // The selector is a dialog fragment in the list's child manager, under the list's selector
        // tag.
        com.evvinex.caredroid.careapp.ui.modules.wallet.WalletSelectorDialogFragment selector = waitFor(() ->
                (com.evvinex.caredroid.careapp.ui.modules.wallet.WalletSelectorDialogFragment)
                        list.getChildFragmentManager().findFragmentByTag(InsuranceFragment.TAG_CARD_TYPE_SELECTOR_DIALOG));
        assertNotNull("the card type selector showed", selector);
        // The selector's list and adapter are set after it shows, so they are polled for.
        assertNotNull(waitFor(() -> selector.mCardTypeList != null && selector.mCardTypeList.getAdapter() != null ? selector : null));
        // Five card types are offered.
        assertEquals(5, selector.mCardTypeList.getAdapter().getCount());
        // Row 0 is built from the adapter and clicked directly, so the row view itself must carry
        // the click handling.
        View health = selector.mCardTypeList.getAdapter().getView(0, null, selector.mCardTypeList);
        assertEquals("Health", ((TextView) health.findViewById(R.id.insurance_selector_item_title)).getText().toString());

        // Choosing a card type asks the shell for the card scanner, for this person's insurance.
        health.performClick();
        // Idling lets the click's posted work start the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is only inspected; the scanner activity is never launched.
        Intent scanner = shadowOf(application).getNextStartedActivity();
        assertNotNull("a screen was started for the chosen card", scanner);
        // The intent names the card capture activity explicitly.
        assertEquals("com.evvinex.caredroid.careapp.ui.activity.CardCaptureActivity", scanner.getComponent().getClassName());
        android.net.Uri asked = null;
        // No extras key is assumed: any extra whose text starts with the app's URI scheme is
        // taken, and the last one wins if several match.
        for (String key : scanner.getExtras().keySet()) {
            Object value = scanner.getExtras().get(key);
            if (value != null && value.toString().startsWith("caredroid://")) asked = android.net.Uri.parse(value.toString());
        }
        assertNotNull("the scanner got the module URI", asked);
        // The path names the person's local id and the insurance module; a local id of 7, for
        // example, gives /people/7/insurance.
        assertEquals("/people/" + ann.getLocalId() + "/insurance", asked.getPath());
        // The action query parameter asks the module to scan.
        assertEquals("scan", asked.getQueryParameter("action"));
    }

    /** Follows the activity a module action started, if any. */
    static FragmentActivity follow(Application application, FragmentActivity current) throws Exception {
        // Idles first so an activity start posted by the tap is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(application).getNextStartedActivity();
        // No new activity: the current one hosts the result.
        if (next == null) return current;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Builds and fully starts the named activity with the intent that started it.
        return (FragmentActivity) Robolectric.buildActivity(type, next).setup().get();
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
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Person person = new Person(personId, true);
        // The person row is written before the rows that reference its local id.
        Content.get().getBaseDao(Person.class).create(person);
        Contact self = new Contact(person.getLocalId());
        self.mName = name;
        self.mContactForPersonId = personId;
        // Marks the contact as the person's own, carrying the shown name.
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        // One dossier, one settings row and one caregiver settings row for the person.
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
        return person;
    }

    /** Asks the shell for a module URI (as a module's button does) and follows the activity it opens, if any. */
    static FragmentActivity ask(Application application, MainShellActivity shell, android.net.Uri uri) throws Exception {
        // The shell either shows a fragment itself or starts an activity.
        shell.onModuleActionAsked(uri);
        // Idling records any started activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        // getNextStartedActivity removes the intent it returns, so later calls see only newer
        // starts.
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
        // A 5 s real-time limit; at least one check always runs.
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            // 50 ms of simulated main-looper time passes before each check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            // First non-null value, or on timeout the last result, which may be null.
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Depth first, each fragment before its children; null when none of the type is attached.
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
