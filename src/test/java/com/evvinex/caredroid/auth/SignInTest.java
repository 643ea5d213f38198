/*
 * Covers sign-up through the app's web view and what follows it, and holds helpers the other
 * sign-in tests share: taking the next started activity, polling with waitFor, and running the
 * app's sync adapter directly. The sign-up helpers go from the launcher through the main shell and
 * the sign-in modal to the web page, post the sign-up form to the local StubServer, copy its
 * cookies into the CookieManager and report the success URL to the web view's client. The sign-out
 * test walks through settings, the confirmation, the sign-out service and the launcher, then signs
 * up a second user to check that none of the first user's records stay. Another test reports
 * success with no cookie stored and checks both buttons of the dialog that follows.
 */
package com.evvinex.caredroid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evvinex.caredroid.auth.wallyauth.WalmartWebviewUrlHelper;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.UnauthenticationService;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** A new user signs up on the sign-in screen; the app registers the account with its server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A fresh server per test, started before it and stopped after it.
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
    public void aNewUserSignsUpAndGetsASessionWithTheServer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Returns once the success URL is reported; the session then becomes active through the
        // app's background work, which waitFor lets run.
        signUpThroughTheApp(server, "new.user@example.com", "secret1");

        assertTrue("the session becomes active",
                waitFor(() -> SessionController.getInstance().isSessionActive()));
        // The session's person id must be the one the server gave the new account.
        assertEquals(server.personIdOf("new.user@example.com"), SessionController.getInstance().getPersonId());
        // The auth flow ends (after the first sync) by restarting the app on its main shell.
        Intent next = nextActivity(application);
        assertNotNull(next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterSignOutTheWelcomePageShowsAndTheNextUserFindsNoRecordsOfTheFirst() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        signUpThroughTheApp(server, "first@example.com", "secret1");
        // Taken now and kept, because the same intent is used below to build the shell more than
        // once.
        Intent mainShell = nextActivity(application);
        // addBeloved returns the new person's server id, which is used to find that person in the
        // local database.
        String grandma = server.addBeloved("first@example.com", "Grandma");
        // A sync the user asked for, which brings the new person into the phone's database.
        runTheAppsSyncAdapter(application);
        assertTrue("Grandma is on the phone", firstNames().contains("Grandma"));
        // Opens the journal from one shell instance; a separate shell built from the same intent
        // is used for the sign-out.
        openTheJournalOf(application, Robolectric.buildActivity(MainShellActivity.class, mainShell).setup().get(), grandma);
        ActivityController<MainShellActivity> shellScreen = Robolectric.buildActivity(MainShellActivity.class, mainShell).setup();
        MainShellActivity shell = shellScreen.get();

        // The person menu's settings button opens the settings; their toolbar's Sign out closes them.
        shell.onModuleActionAsked(ModuleUri.performActionEdit(new SettingsParameters(SettingsParameters.ViewType.MAIN).toActionParameters())
                .forEveryone().on("settings").build());
        // Kept so the settings' result can be handed back to the shell with the intent that opened
        // them.
        Intent opened = nextActivity(application);
        Activity settings = launch(opened);
        assertTrue("the settings show", waitFor(() -> settings.findViewById(R.id.preference_toolbar) != null));
        ((Toolbar) settings.findViewById(R.id.preference_toolbar)).getMenu().findItem(R.id.settings_menu_signout).getActionView().performClick();
        // The sign-out item finishes the settings activity with a result.
        assertTrue(waitFor(settings::isFinishing));
        // Android hands the closed settings' result to the shell, which asks to confirm.
        shadowOf(shell).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // ShadowDialog still returns the latest dialog after it is dismissed, so the check also
        // requires it to be showing.
        assertTrue("the shell asks to confirm", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(shell::isFinishing));
        // Takes the finished shell through pause, stop and destroy, as Android would after it
        // finishes.
        shellScreen.pause().stop().destroy();

        // The sign-out screen starts the sign-out service, which Android runs; then the launcher opens.
        launch(nextActivity(application));
        // Started services queue up in order; this loop drains them until it reaches the sign-out
        // service and skips any started before it.
        Intent service;
        do {
            service = shadowOf(application).getNextStartedService();
        } while (service != null && !UnauthenticationService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(UnauthenticationService.class.getName(), service.getComponent().getClassName());
        // Runs the service's handler on the test thread, so its work is done when this returns.
        Robolectric.buildIntentService(UnauthenticationService.class, service).create().handleIntent();
        Intent landing = nextActivity(application);
        assertNotNull("the launcher opens", landing);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        launch(landing);
        // No person with a contact row may remain on the phone once the launcher opens.
        assertTrue("Grandma's records are gone from the phone", firstNames().isEmpty());

        // A second user signs up on the welcome page the launcher shows, and syncs.
        signUpAfterTheLauncher(server, "second@example.com", "secret2");
        // The second sign-up must also end by starting the main shell.
        Intent secondShell = nextActivity(application);
        assertNotNull("the sign-up ends on the main shell", secondShell);
        assertEquals(server.personIdOf("second@example.com"), SessionController.getInstance().getPersonId());
        String grandpa = server.addBeloved("second@example.com", "Grandpa");
        // The journal entry as the server stores it: written by the second user and typed
        // JournalEntry.
        JsonObject entry = new JsonObject();
        entry.addProperty("author_id", server.personIdOf("second@example.com"));
        entry.addProperty("body", "Slept well");
        entry.addProperty("type", "JournalEntry");
        entry.addProperty("time_stamp", "2026-12-02T09:00:00Z");
        // Stored on the server under Grandpa's id in journal_entries, so the next sync brings it
        // down.
        server.addRecord(grandpa, "journal_entries", entry);
        runTheAppsSyncAdapter(application);
        assertTrue(firstNames().contains("Grandpa"));
        assertFalse(firstNames().contains("Grandma"));
        // Grandpa's journal lists his entry in the same run as the first user's journal
        JournalsFragment journal = openTheJournalOf(application, Robolectric.buildActivity(MainShellActivity.class, secondShell).setup().get(), grandpa);
        // mJournalsAdapter is read directly; the entry may reach the list after the fragment
        // opens, hence the wait for a count of exactly 1.
        assertTrue("Grandpa's journal lists its entry", waitFor(() -> journal.mJournalsAdapter.getCount() == 1));
    }

    @Test
    public void aSignUpThatSetsNoCookieShowsTheMissingCookieDialog() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Set before the launch so the sign-up page loads from this server.
        SettingsController.getInstance().setDomain(server.baseUrl());
        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        launch(nextActivity(application));
        Activity modal = launch(nextActivity(application));
        WebView webView = openTheSignUpPage(server, modal);
        // The URL that the web view's client treats as a finished sign-up.
        String success = WalmartWebviewUrlHelper.obtain(false).getSignUpSuccessUrl();
        String title = application.getString(R.string.module_auth_webview_cookie_missing_dialog_title);

        // The success page comes with no sign-in cookie: the app asks the user to resolve it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, success);
        // The success URL is reported without any form post, so no cookie is stored for the login
        // URL.
        AlertDialog dialog = missingCookieDialog(title);
        assertNotNull("the missing-cookie dialog shows", dialog);
        // OK closes it and leaves the user on the sign-up page, with nothing running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper for one second with a condition that never holds, so the dismissal
        // and any follow-up can finish.
        waitFor(() -> false, 1_000);
        assertFalse(dialog.isShowing());
        // The progress indicator must be hidden after OK.
        assertFalse("nothing runs", modal.findViewById(R.id.module_auth_progress_indicator).isShown());
        assertTrue(webView.isShown());

        // Cancel ends this sign-in flow: a new one starts on the welcome page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, success);
        // Reporting the success URL again brings the same dialog back for the Cancel case.
        AlertDialog again = missingCookieDialog(title);
        assertNotNull(again);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel starts a new activity, which is expected to open on the welcome page.
        Intent restarted = nextActivity(application);
        assertNotNull("the sign-in flow starts again", restarted);
        Activity next = launch(restarted);
        assertTrue("on the welcome page", waitFor(() -> next.findViewById(R.id.module_auth_welcome_btn_continue) != null
                && next.findViewById(R.id.module_auth_welcome_btn_continue).isShown()));
        assertFalse(SessionController.getInstance().isSessionActive());
    }

    /**
     * Returns the showing AlertDialog whose tree holds the exact title, or null if none appears
     * within 15 seconds. The one-element array carries the dialog out of the lambda, and the
     * assignment runs only after the other checks pass.
     */
    private static AlertDialog missingCookieDialog(String title) throws InterruptedException {
        AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title)
                && (shown[0] = (AlertDialog) ShadowDialog.getLatestDialog()) != null);
        return shown[0];
    }

    /** The journal list of the person with that server id, opened from that screen as the module's view action. */
    private static JournalsFragment openTheJournalOf(Application application, Activity from, String personId) throws Exception {
        // Finds the local person by server id; if the sync has not stored that person, the next
        // line throws NullPointerException.
        Person person = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", personId).queryForFirst();
        // The view action is built as a modal for the person's local id on the journal module, and
        // the opened fragment is returned.
        return SignedUpCarer.openFrom(application, from, ModuleUri.performActionView().modal().forPerson(person.getLocalId()).on("journal").build(), JournalsFragment.class);
    }

    /** The first names of the persons on the phone. */
    private static List<String> firstNames() throws Exception {
        // Reads all persons and, for each, its first contact row by local id.
        List<String> names = new java.util.ArrayList<>();
        for (Object person : Content.get().getBaseDao(Person.class).queryForAll()) {
            Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder()
                    .where().eq("person_local_id", ((Person) person).getLocalId()).queryForFirst();
            // A person with no contact row is left out, so the list can be shorter than the number
            // of persons.
            if (contact != null) names.add(contact.getFirstName());
        }
        return names;
    }

    /**
     * From the app's start: the launcher, the main shell and the sign-in modal; the welcome page's
     * continue button, then the retailer's sign-up page (the stub server's stand-in) in the web view.
     */
    public static void signUpThroughTheApp(StubServer server, String email, String password) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Must come before the launch: the sign-up page is loaded from the domain set here, as
        // openTheSignUpPage asserts.
        SettingsController.getInstance().setDomain(server.baseUrl());

        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        signUpAfterTheLauncher(server, email, password);
    }

    /** Once the launcher has started: the main shell, the sign-in modal, its welcome page and the sign-up page. */
    private static void signUpAfterTheLauncher(StubServer server, String email, String password) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Takes the launcher's start (the main shell), then the shell's start (the modal); after a
        // sign-out this runs once the landing activity is launched.
        launch(nextActivity(application));
        Activity modal = launch(nextActivity(application));
        WebView webView = openTheSignUpPage(server, modal);

        // The user fills in the sign-up page: it sets the sign-in cookies and redirects to the
        // success page, which the web view's client sees.
        WalmartWebviewUrlHelper urls = WalmartWebviewUrlHelper.obtain(false);
        // The cookies are stored under the login URL, where the app looks for them after success.
        signUpOnTheWebPage(server, urls.getLoginUrl(), email, password);
        // Reporting the success URL to the client starts the app's registration with the server.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, urls.getSignUpSuccessUrl());
    }

    /** The welcome page's continue button opens the retailer's sign-up (or sign-in) page in the web view. */
    private static WebView openTheSignUpPage(StubServer server, Activity modal) throws Exception {
        assertTrue("the welcome page shows", waitFor(() -> {
            View button = modal.findViewById(R.id.module_auth_welcome_btn_continue);
            return button != null && button.isShown();
        }));
        // The web view is added only after this click.
        modal.findViewById(R.id.module_auth_welcome_btn_continue).performClick();
        // The web view is looked up again once waitFor has seen it, and is null if it never
        // appears.
        WebView webView = waitFor(() -> findWebView(modal.getWindow().getDecorView()) != null)
                ? findWebView(modal.getWindow().getDecorView()) : null;
        assertNotNull("the sign-up page opens", webView);
        // The page comes from the stub server (the domain setting), never from an outside host;
        // after a sign-out, the sign-in page for the last email.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(server.baseUrl() + "/account/"));
        return webView;
    }

    /** What the sign-up form does: posts the fields and keeps the cookies the page sets. */
    private static void signUpOnTheWebPage(StubServer server, String cookieUrl, String email, String password) throws Exception {
        // Always posts to /account/signup; cookieUrl only decides where the returned cookies are
        // stored.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/account/signup").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("first_name=Ann&last_name=Lee&email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // A successful sign-up answers with a redirect; redirects are not followed, so its
        // Set-Cookie headers are read here.
        assertEquals(302, c.getResponseCode());
        for (java.util.Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(cookieUrl, cookie);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Needs an intent with an explicit component; setup() takes the activity to resumed.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Lets the main looper and the app's background work run until an activity is started. */
    public static Intent nextActivity(Application application) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each start is returned
        // once; the result is null if no start happens within 15 seconds.
        waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * An exact match that ignores visibility, checked depth first from the given view.
     */
    private static boolean textOf(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (textOf(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first WebView found depth first, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 15 seconds of wall time.
        return waitFor(condition, 15_000);
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is in wall time, while idleFor moves the looper's clock, so each pass
        // advances the app's clock by 100 ms and real time by that work plus 50 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The pause gives background threads real time to finish work that they post back to
            // the main looper.
            Thread.sleep(50);
        }
        // False on timeout; callers usually pass it to assertTrue.
        return false;
    }

    /** Android runs the app's sync adapter with the extras of a sync the user asked for (SyncService.manualSync). */
    public static void runTheAppsSyncAdapter(Application application) throws Exception {
        // A full sync as the user would ask for it, serialized into the form SyncService hands on.
        runTheAppsSyncAdapter(application, SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());
    }

    /** Android runs the app's sync adapter with these sync parameters, as SyncService hands them on. */
    public static void runTheAppsSyncAdapter(Application application, String syncParameters) throws Exception {
        Bundle extras = new Bundle();
        // The adapter reads its parameters from the extras under this key.
        extras.putString(SyncService.KEY_SYNC_PARAMETERS, syncParameters);
        runTheAppsSyncAdapter(application, extras);
    }

    /** Android runs the app's sync adapter with the extras of a requested sync, on the phone's account. */
    public static void runTheAppsSyncAdapter(Application application, Bundle extras) throws Exception {
        String authority = application.getString(R.string.cz_authority_content);
        // Takes the first account of the app's account type; when no such account exists, the
        // index throws ArrayIndexOutOfBoundsException.
        Account account = AccountManager.get(application).getAccountsByType(application.getString(R.string.cz_authority_account))[0];
        // The provider client is closed as soon as the sync returns.
        try (ContentProviderClient provider = application.getContentResolver().acquireContentProviderClient(authority)) {
            // Called on the test thread, so the sync is finished when this returns; the SyncResult
            // is not checked.
            new SyncAdapter(application, true).onPerformSync(account, extras, authority, provider, new SyncResult());
        }
    }
}
