/*
 * Checks the home screen's search against a stub server. Each test starts its own server and signs
 * up through HomeApp against it. It seeds server records, opens the search field from the home
 * toolbar and types queries, reading whichever suggestions adapter the field swaps in. type waits
 * for an adapter instance different from the one shown before that also passes a check.
 * unavailable reads the single message row of the unavailable adapter. tapTheOneResult taps row 0,
 * follows the screen it starts and closes that screen with a cancelled result. waitFor pumps the
 * main looper for up to 10 s, and find searches fragments depth-first.
 */
package com.evvinex.caredroid.careapp.ui.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.cursoradapter.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.components.ComponentTableRowResult;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarIconView;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeResolver;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceFragment;
import com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit.MedicalProceduresEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.uploads.UploadViewerFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Searching a person's records from the home screen's search field: results come from the server's
 * search, and every case without results says why (query too short, nothing found, offline, the
 * server not answering); tapping a result opens the record it found.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A fresh server per test, so each test sees only the records it seeds; stopped after the
     * test.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theSearchFieldShowsTheServersResultsOrWhyThereAreNone() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        HomeApp app = new HomeApp(server).signUp("search.user@example.com", "Grandma");
        JsonObject note = new JsonObject();
        note.addProperty("body", "Knee brace fitting on Monday");
        // Seeded on the server only; unlike the other tests, no runSync follows before searching.
        server.addRecord(app.me.getId(), "notes", note);
        SearchView field = openSearch(app.shell);

        // Too short: no search is made.
        assertEquals(application.getString(R.string.module_search_unavailable_query_too_short, 3), unavailable(field, "kn"));

        // The server finds the note.
        CursorAdapter found = type(field, "knee", adapter -> adapter instanceof SearchSuggestionAdapter && adapter.getCount() > 0);
        assertEquals(1, found.getCount());
        // A null convertView makes the adapter build a new row; the search field is passed as the
        // parent.
        ComponentTableRowResult row = (ComponentTableRowResult) found.getView(0, null, (ViewGroup) field);
        assertEquals("Knee brace fitting on Monday", row.getBodyView().getText().toString());

        // Nothing matches.
        assertEquals(application.getString(R.string.module_search_unavailable_no_results), unavailable(field, "xylophone"));

        // Offline: the search is not sent.
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline case; setting null leaves the app
        // with no active network.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Each query differs from the one before, because type waits for a new adapter instance
        // and a repeated query might not produce one.
        assertEquals(application.getString(R.string.module_search_unavailable_no_network), unavailable(field, "knee brace"));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // The server does not answer.
        server.stop();
        // With the server stopped, the request gets no answer and the field shows the
        // temporary-unavailable message.
        assertEquals(application.getString(R.string.module_search_unavailable_temporary_unavailable), unavailable(field, "knee fitting"));
    }

    @Test
    public void tappingAContactFoundBySearchOpensItsPage() throws Exception {
        HomeApp app = new HomeApp(server).signUp("search.contact@example.com", "Grandma");
        JsonObject doctor = new JsonObject();
        doctor.addProperty("name", "Dr. Rosa Patel");
        server.addRecord(app.me.getId(), "contacts", doctor);
        // A full user sync after seeding, so the app's local data holds the contact as well before
        // the search.
        app.runSync(SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());
        SearchView field = openSearch(app.shell);

        // Exactly one result row is required, so position 0 below is the doctor's contact.
        type(field, "patel", adapter -> adapter instanceof SearchSuggestionAdapter && adapter.getCount() == 1);
        // A tap on the result row, as the suggestion list hands it to the field.
        SearchView.SearchAutoComplete text = field.findViewById(androidx.appcompat.R.id.search_src_text);
        // Calls the field's item listener directly at position 0, the way the suggestion list
        // would on a tap; the view, parent and id are not needed.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);

        FragmentManager shown = app.followStartedScreen(app.shell).getSupportFragmentManager();
        // The viewer can be attached before its contact is loaded; the wait needs mContact set.
        ContactsViewerFragment viewer = waitFor(() -> {
            ContactsViewerFragment page = find(shown, ContactsViewerFragment.class);
            return page != null && page.mContact != null ? page : null;
        });
        assertNotNull("the contact's page opens", viewer);
        assertEquals("Dr. Rosa Patel", viewer.mContact.mName);
    }

    @Test
    public void tappingASurgeryAnInsurancePlanOrAFileFoundBySearchOpensIt() throws Exception {
        HomeApp app = new HomeApp(server).signUp("search.records@example.com", "Grandma");
        JsonObject surgery = new JsonObject();
        surgery.addProperty("type", "Surgery");
        surgery.addProperty("name", "Appendectomy");
        server.addRecord(app.me.getId(), "medical_procedures", surgery);
        JsonObject plan = new JsonObject();
        plan.addProperty("insurance_provider_name", "Acme Health");
        server.addRecord(app.me.getId(), "insurance_plans", plan);
        JsonObject file = new JsonObject();
        file.addProperty("upload_file_name", "referral.pdf");
        server.addRecord(app.me.getId(), "uploads", file);
        app.runSync(SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());

        // Each check waits until the opened screen shows the seeded record: the procedure's name
        // field, one insurance plan in the adapter, or the upload's file name.
        assertNotNull("the surgery opens in its edit screen", tapTheOneResult(app, "appendectomy", MedicalProceduresEditFragment.class, page -> "Appendectomy".equals(
                ((TextInputLayout) page.requireView().findViewById(R.id.module_medical_procedure_name_container)).getEditText().getText().toString())));
        assertNotNull("the plan opens in the person's insurance", tapTheOneResult(app, "acme", InsuranceFragment.class,
                page -> page.mInsurancePlansAdapter != null && page.mInsurancePlansAdapter.getCount() == 1));
        assertNotNull("the file opens in its page", tapTheOneResult(app, "referral", UploadViewerFragment.class,
                page -> page.mUpload != null && "referral.pdf".equals(page.mUpload.mUploadFileName)));
    }

    /** Searches, taps the one result and returns the screen it opens once that screen passes the check; the screen is then closed. */
    static <T extends Fragment> T tapTheOneResult(HomeApp app, String query, Class<T> screen, Predicate<T> check) throws Exception {
        // Navigates home again each time, because the previous call left the shell on the screen
        // that was closed.
        SearchView field = openSearch(app.shell);
        // "ab" has 2 characters, below the minimum of 3, so the field first shows the unavailable
        // adapter. The results list for the real query is then a different instance, and type
        // cannot match the previous call's one-row list.
        unavailable(field, "ab");   // a new list for the query's results
        type(field, query, adapter -> adapter instanceof SearchSuggestionAdapter && adapter.getCount() == 1);
        SearchView.SearchAutoComplete text = field.findViewById(androidx.appcompat.R.id.search_src_text);
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        FragmentManager shown = app.followStartedScreen(app.shell).getSupportFragmentManager();
        T page = waitFor(() -> {
            T found = find(shown, screen);
            return found != null && found.getView() != null && check.test(found) ? found : null;
        });
        // A cancelled result for a ModalActivity intent is sent to the shell to close the opened
        // screen before the next call.
        shadowOf(app.shell).receiveResult(new Intent(app.application, ModalActivity.class), Activity.RESULT_CANCELED, null);
        return page;
    }

    /** Opens the person's home by the app's launch link and taps the toolbar's search icon; returns the search field. */
    static SearchView openSearch(MainShellActivity shell) throws Exception {
        // Always starts from the app's launch link, so the home screen is the one showing.
        shell.navigateToUri(HomeResolver.LAUNCH_URI);
        // The home screen's toolbar has the search icon first; tapping it opens the search field.
        AppToolbar toolbar = waitFor(() -> {
            HomeFragment home = find(shell.getSupportFragmentManager(), HomeFragment.class);
            return home != null && home.mAppToolbar != null && home.mAppToolbar.getMenuLayout().getChildCount() > 0 ? home.mAppToolbar : null;
        });
        assertNotNull("the home screen shows its toolbar", toolbar);
        ((AppToolbarIconView) toolbar.getMenuLayout().getChildAt(0)).getImageButton().performClick();
        // The search anchor becoming visible confirms that the tap opened the search field.
        assertEquals(View.VISIBLE, toolbar.getToolbarSearchAnchor().getVisibility());
        return toolbar.findViewById(R.id.module_search_view);
    }

    /**
     * A check on the adapter the field currently shows.
     */
    interface AdapterCheck {
        boolean test(CursorAdapter adapter);
    }

    /** Types the query and waits (past the field's debounce) for the suggestions to satisfy the check. */
    static CursorAdapter type(SearchView field, String query, AdapterCheck check) throws Exception {
        // Kept to tell the old adapter from the one the query produces; a matching adapter must be
        // a different instance.
        CursorAdapter before = field.getSuggestionsAdapter();
        // false types the query without submitting it, as typing in the field does.
        field.setQuery(query, false);
        CursorAdapter shown = waitFor(() -> {
            CursorAdapter adapter = field.getSuggestionsAdapter();
            return adapter != null && adapter != before && check.test(adapter) ? adapter : null;
        });
        // waitFor returns null on timeout, so this turns a timeout into a failure naming the
        // query.
        assertNotNull("the suggestions answered \"" + query + "\"", shown);
        return shown;
    }

    /** Types the query; returns the one-row message shown in place of results. */
    static String unavailable(SearchView field, String query) throws Exception {
        CursorAdapter adapter = type(field, query, a -> a instanceof UnavailableSearchSuggestionAdapter);
        // The unavailable adapter must hold exactly one row, the message.
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, (ViewGroup) field);
        return ((TextView) row.findViewById(R.id.module_search_results_unavailable_text)).getText().toString();
    }

    /** Runs the main looper and the app's background work until the value is there (10 s at most). */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        // Each round advances the main looper clock by 50 ms and then sleeps 20 ms of real time
        // for background work. It returns null after 10 s of wall-clock time instead of throwing.
        long end = System.currentTimeMillis() + 10_000;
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
