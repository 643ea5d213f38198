package com.evvinex.caredroid.auth;

import static org.junit.Assert.assertEquals;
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

import com.evvinex.caredroid.auth.wallyauth.WalmartWebviewUrlHelper;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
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

import stubserver.StubServer;

/** A new user signs up on the sign-in screen; the app registers the account with its server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
        signUpThroughTheApp(server, "new.user@example.com", "secret1");

        assertTrue("the session becomes active",
                waitFor(() -> SessionController.getInstance().isSessionActive()));
        assertEquals(server.personIdOf("new.user@example.com"), SessionController.getInstance().getPersonId());
        // The auth flow ends (after the first sync) by restarting the app on its main shell.
        Intent next = nextActivity(application);
        assertNotNull(next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * From the app's start: the launcher, the main shell and the sign-in modal; the welcome page's
     * continue button, then the retailer's sign-up page (the stub server's stand-in) in the web view.
     */
    public static void signUpThroughTheApp(StubServer server, String email, String password) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SettingsController.getInstance().setDomain(server.baseUrl());

        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        launch(nextActivity(application));
        Activity modal = launch(nextActivity(application));
        assertTrue("the welcome page shows", waitFor(() -> {
            View button = modal.findViewById(R.id.module_auth_welcome_btn_continue);
            return button != null && button.isShown();
        }));

        // The welcome page's continue button opens the retailer's sign-up page in the web view.
        modal.findViewById(R.id.module_auth_welcome_btn_continue).performClick();
        WebView webView = waitFor(() -> findWebView(modal.getWindow().getDecorView()) != null)
                ? findWebView(modal.getWindow().getDecorView()) : null;
        assertNotNull("the sign-up page opens", webView);

        // The user fills in the sign-up page: it sets the sign-in cookies and redirects to the
        // success page, which the web view's client sees.
        WalmartWebviewUrlHelper urls = WalmartWebviewUrlHelper.obtain(false);
        // The page comes from the stub server (the domain setting), never from an outside host.
        assertEquals(server.baseUrl() + "/account/signup", shadowOf(webView).getLastLoadedUrl());
        signUpOnTheWebPage(server, urls.getLoginUrl(), email, password);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, urls.getSignUpSuccessUrl());
    }

    /** What the sign-up form does: posts the fields and keeps the cookies the page sets. */
    private static void signUpOnTheWebPage(StubServer server, String cookieUrl, String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/account/signup").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("first_name=Ann&last_name=Lee&email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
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
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Lets the main looper and the app's background work run until an activity is started. */
    public static Intent nextActivity(Application application) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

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
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Android runs the app's sync adapter with the extras of a sync the user asked for (SyncService.manualSync). */
    public static void runTheAppsSyncAdapter(Application application) throws Exception {
        runTheAppsSyncAdapter(application, SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());
    }

    /** Android runs the app's sync adapter with these sync parameters, as SyncService hands them on. */
    public static void runTheAppsSyncAdapter(Application application, String syncParameters) throws Exception {
        Bundle extras = new Bundle();
        extras.putString(SyncService.KEY_SYNC_PARAMETERS, syncParameters);
        runTheAppsSyncAdapter(application, extras);
    }

    /** Android runs the app's sync adapter with the extras of a requested sync, on the phone's account. */
    public static void runTheAppsSyncAdapter(Application application, Bundle extras) throws Exception {
        String authority = application.getString(R.string.cz_authority_content);
        Account account = AccountManager.get(application).getAccountsByType(application.getString(R.string.cz_authority_account))[0];
        try (ContentProviderClient provider = application.getContentResolver().acquireContentProviderClient(authority)) {
            new SyncAdapter(application, true).onPerformSync(account, extras, authority, provider, new SyncResult());
        }
    }
}
