/*
 * Exercises sign-in through the app's web view against a local StubServer. The test does the
 * browser's part itself: it fetches pages and posts the login form over HTTP, copies the returned
 * cookies into the CookieManager, and then tells the web view's client that the login success URL
 * was reached. The app is expected to turn that into an active session whose person id matches the
 * server account, and then to start the main shell. Another test feeds the client load errors for
 * a sub-resource and for the main frame. A third goes through the older app's email sign-in and
 * account match before the web sign-in. The domain setting must point at the server before the URL
 * helper's URLs are used.
 */
package com.evvinex.caredroid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evvinex.caredroid.auth.wallyauth.WalmartWebviewUrlHelper;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.components.forms.BaseComponentFormField;
import com.walmart.caredroid.R;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * A returning user (whose account was made on another phone) signs in with the retailer's account
 * from the welcome screen: the app's web view shows the retailer's pages (the stub server's
 * stand-in), the user goes to its sign-in page and signs in, and the app gets a session with the
 * server for that same account.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailerSignInTest {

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
    public void aReturningUserSignsInWithTheRetailerAccountAndGetsTheirSession() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // addAccount returns the server's person id, which the session must end up holding.
        String personId = server.addAccount("returning@example.com", "secret1", "Ann", "Lee");
        SettingsController.getInstance().setDomain(server.baseUrl());

        // The older package is not installed here, so the welcome page's continue button opens the
        // web view directly.
        Activity modal = openTheRetailersPage(application);
        WebView webView = findWebView(modal.getWindow().getDecorView());

        // The page shown links to the sign-in page; there the user signs in.
        WalmartWebviewUrlHelper urls = WalmartWebviewUrlHelper.obtain(false);
        // The first page is the sign-up URL, read from the shadow's record of the last URL loaded.
        assertEquals(urls.getSignUpUrl(), shadowOf(webView).getLastLoadedUrl());
        // Fetched over real HTTP from the stub server to check that the page links to the login
        // path the next step posts to.
        assertTrue(page(urls.getSignUpUrl()).contains("href=\"/account/login\""));
        // Posting the form stores the server's cookies under the login URL, where the app finds
        // them once the success URL is seen.
        signInOnTheWebPage(urls.getLoginUrl(), "returning@example.com", "secret1");
        // Hands the client the success URL as if the web view were redirected there; the client's
        // handling starts the app's own sign-in.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, urls.getLoginSuccessUrl());

        assertTrue("the session becomes active", SignInTest.waitFor(() -> SessionController.getInstance().isSessionActive()));
        assertEquals("the session is the account's own", personId, SessionController.getInstance().getPersonId());
        // The flow ends by starting the main shell; nextActivity returns null if nothing starts
        // within 15 seconds.
        Intent next = SignInTest.nextActivity(application);
        assertNotNull(next);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlyAPageThatFailsToLoadShowsAnErrorNotAPictureOnIt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SettingsController.getInstance().setDomain(server.baseUrl());
        Activity modal = openTheRetailersPage(application);
        WebView webView = findWebView(modal.getWindow().getDecorView());
        // Read from the app's resources, so the check follows any change to the message's wording.
        String message = application.getString(R.string.module_webview_error_host_lookup);

        // A request that is not for the main frame, such as a picture on the page; the app must
        // not show the host-lookup message for it.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), hostLookupError());
        // One second of main-looper time lets any UI change posted by the client run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // hasText counts only shown views, so an error view that exists but is hidden does not
        // count.
        assertFalse("no error for a picture", hasText(modal.getWindow().getDecorView(), message));

        // The same error for the main frame must show the message.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), hostLookupError());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the page's error shows", hasText(modal.getWindow().getDecorView(), message));
    }

    @Test
    public void aUserOfTheOlderAppIsMatchedToTheirRetailerAccountAndSignsInWithIt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        String personId = server.addAccount("older.user@example.com", "secret1", "Bo", "Lee");
        SettingsController.getInstance().setDomain(server.baseUrl());
        PackageInfo older = new PackageInfo();
        older.packageName = "com.evvinex.caredroid.careapp.medications";
        // With this package installed, the welcome page leads to the app's own email sign-in page
        // first.
        shadowOf(application.getPackageManager()).installPackage(older);

        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        launch(SignInTest.nextActivity(application));
        Activity modal = launch(SignInTest.nextActivity(application));
        assertTrue("the welcome page shows", SignInTest.waitFor(() -> isShown(modal, R.id.module_auth_welcome_btn_continue)));
        modal.findViewById(R.id.module_auth_welcome_btn_continue).performClick();
        // With the older app on the phone, the user first signs in with the app's own account.
        assertTrue("the app's sign-in page shows", SignInTest.waitFor(() -> isShown(modal, R.id.module_auth_button_sign_in_with_cz)));
        ((BaseComponentFormField) modal.findViewById(R.id.module_auth_field_email)).setText("older.user@example.com");
        ((BaseComponentFormField) modal.findViewById(R.id.module_auth_field_password)).setText("secret1");
        // The fields are set straight on the form components, so no typing events are involved.
        modal.findViewById(R.id.module_auth_button_sign_in_with_cz).performClick();

        // The server finds the retailer account of that app account; the page offers to use it.
        assertTrue("the matching account page shows", SignInTest.waitFor(() -> isShown(modal, R.id.module_auth_migrate_context_btn_primary_action)));
        // The body must name the matched account's email.
        TextView body = modal.findViewById(R.id.module_auth_migrate_context_body);
        assertTrue(body.getText().toString(), body.getText().toString().contains("older.user@example.com"));
        // Choosing the match opens the retailer's login page in the web view, checked below by its
        // last loaded URL.
        modal.findViewById(R.id.module_auth_migrate_context_btn_primary_action).performClick();

        WalmartWebviewUrlHelper urls = WalmartWebviewUrlHelper.obtain(false);
        // The web view is looked up again on each poll because it may be added only after the
        // click; it must be shown and have loaded the login URL.
        assertTrue("the retailer's sign-in page opens", SignInTest.waitFor(() -> {
            WebView view = findWebView(modal.getWindow().getDecorView());
            return view != null && view.isShown() && urls.getLoginUrl().equals(shadowOf(view).getLastLoadedUrl());
        }));
        WebView webView = findWebView(modal.getWindow().getDecorView());
        signInOnTheWebPage(urls.getLoginUrl(), "older.user@example.com", "secret1");
        // Reaching the success URL with the stored cookies makes the app sign in the matched
        // account.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, urls.getLoginSuccessUrl());

        assertTrue("the session becomes active", SignInTest.waitFor(() -> SessionController.getInstance().isSessionActive()));
        assertEquals(personId, SessionController.getInstance().getPersonId());
        // The page that says the older app's account moved over; its continue button ends the flow.
        assertTrue("the moved-over page shows", SignInTest.waitFor(() -> isShown(modal, R.id.module_auth_registration_btn_continue)));
        // The message must name the email of the account that moved over.
        TextView message = modal.findViewById(R.id.module_auth_registration_message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("older.user@example.com"));
        modal.findViewById(R.id.module_auth_registration_btn_continue).performClick();
        // The continue button's start of the main shell is the last step of the flow.
        Intent next = SignInTest.nextActivity(application);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A dynamic proxy whose handler answers every method call with forMainFrame, so only boolean
     * methods such as isForMainFrame may be called on it; for any other return type the cast of
     * the result fails.
     */
    private static WebResourceRequest request(boolean forMainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> forMainFrame);
    }

    /**
     * A fixed ERROR_HOST_LOOKUP error with a fixed description, passed to the client for both
     * kinds of request.
     */
    private static WebResourceError hostLookupError() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /**
     * Unlike the other text searches in these tests, this one counts only a shown TextView whose
     * text is exactly equal.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The shared start of the first two tests: launcher, main shell, sign-in modal, welcome page,
     * then continue. It returns the modal once its view tree holds a web view.
     */
    private Activity openTheRetailersPage(Application application) throws Exception {
        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        launch(SignInTest.nextActivity(application));
        Activity modal = launch(SignInTest.nextActivity(application));
        assertTrue("the welcome page shows", SignInTest.waitFor(() -> isShown(modal, R.id.module_auth_welcome_btn_continue)));
        modal.findViewById(R.id.module_auth_welcome_btn_continue).performClick();
        assertTrue("the retailer's page opens", SignInTest.waitFor(() -> findWebView(modal.getWindow().getDecorView()) != null));
        return modal;
    }

    private static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Reads the whole response body as UTF-8; openStream follows redirects and throws on an error
     * status.
     */
    private static String page(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the sign-in form does: posts the fields and keeps the cookies the page sets. */
    private static void signInOnTheWebPage(String loginUrl, String email, String password) throws Exception {
        // Redirects are not followed, so the 302 and its Set-Cookie headers are read from the
        // login response itself.
        HttpURLConnection c = (HttpURLConnection) new URL(loginUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The body is not URL-encoded, so values must not contain & or =.
            out.write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // A successful login answers with a redirect; any other status fails the test before any
        // cookie is stored.
        assertEquals(302, c.getResponseCode());
        // Header names are compared without regard to case; the status line's entry has a null
        // key, which equalsIgnoreCase rejects.
        for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    // Each cookie is stored under the login URL, where the app looks for it after
                    // the success URL.
                    CookieManager.getInstance().setCookie(loginUrl, cookie);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; setup() runs the activity up to resumed and
        // visible.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /**
     * Depth-first search for the first WebView in the tree, or null while the page has not been
     * added yet.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
