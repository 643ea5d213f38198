/*
 * Runs the app under Robolectric against a local stub server to check two web screens: the plain
 * web view module loading a page of the server, and a web flow opened by a deep link that loads
 * the web flow controller's prefetch URL and answers a call on its script bridge. Setup points the
 * app's domain at the server and rebuilds the web flow controller so it reads that domain. It then
 * stores one session both in the session controller and as an account, seeds a beloved person with
 * a contact and a dossier, and starts the main shell. Every wait goes through waitFor, because
 * Robolectric runs posted work only when the main looper is idled.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.walmart.caredroid.R;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Web pages in the app: the plain web view module shows a page of the server; a web flow opened
 * by its link (make_offer/<offer>, the "flow" module's resolver) loads the flow's page of the app's
 * domain, which the server serves, and answers the page's bridge calls (getContext) with the signed-in person.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFlowTest {

    /**
     * One application for the whole test: the settings, the account manager and the queue of
     * started activities all go through it.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Person ann;
    private MainShellActivity shell;

    @Before
    public void signedIn() throws Exception {
        // Port 0 lets the server take any free port, so its address is only known from baseUrl()
        // after the start.
        server = StubServer.start(0);
        SettingsController.getInstance().setDomain(server.baseUrl());
        // The setting takes effect when the app starts again (the debug screen closes the app): the
        // web flow's controller, made at the start, then reads it.
        WebFlowViewController.sInstance = null;
        WebFlowViewController.createInstance(application);
        // The session's person id is the same id given to Person.create below, which ties the
        // seeded records to the signed-in user.
        Session session = new Session("ann@example.com", "person-ann", "customer-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        // The same session is also saved as the account's user data under the key "session", with
        // no password, so code that reads the account rather than the controller sees the same
        // sign-in.
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        // The person is created before the Contact and the Dossier, which are both keyed by its
        // local id.
        ann = Person.create("person-ann");
        ann.setIsBeloved(true);
        Content.get().getBaseDao(Person.class).create(ann);
        Contact contact = Contact.create(ann.getLocalId());
        contact.setFullName("Ann Lee");
        contact.setContactForPersonId("person-ann");
        contact.setIsContactForPerson(true);
        Content.get().getBaseDao(Contact.class).create(contact);
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(ann.getLocalId()));
        // setup() takes the shell through create, start and resume, so it is running before the
        // wait below.
        shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(application)).setup().get();
        // Waits until the shell has chosen a current person, which the tests that open person
        // modules depend on.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        // Drains the activities the start launched, so that nextActivity() in a test returns only
        // what that test starts.
        while (shadowOf(application).getNextStartedActivity() != null) { }
    }

    @After
    public void stopServer() {
        // Each test starts its own server in setup, so each one is stopped here and its port is
        // freed.
        server.stop();
    }

    @Test
    public void theWebViewShowsAPageOfTheServer() throws Exception {
        // A page under the server's base URL, so the load is aimed at the stub server.
        Uri page = Uri.parse(server.baseUrl() + "/account/login");
        ModuleUri uri = ModuleUri.performActionView();
        // The URL goes in as a parcelable argument, while the title is added straight to the
        // builder's query string.
        uri.withParcelableArgument(WebViewFragment.KEY_URL, page);
        uri.mBuilder.appendQueryParameter(WebViewFragment.KEY_TITLE, "Sign in");
        // forPerson ties the URI to the seeded person, and on("web_view") picks the module the
        // shell opens.
        shell.onModuleActionAsked(uri.forPerson(ann.getLocalId()).on("web_view").build());
        // The fragment may be added before its web view is made, so both are checked; find runs
        // twice because the lambda keeps no state between polls.
        waitFor(() -> find(shell.getSupportFragmentManager(), WebViewFragment.class) != null
                && find(shell.getSupportFragmentManager(), WebViewFragment.class).mWebView != null);
        WebView webView = find(shell.getSupportFragmentManager(), WebViewFragment.class).mWebView;
        // Robolectric's web view fetches nothing: its shadow records the last URL given to
        // loadUrl, which must equal the page exactly.
        assertEquals(page.toString(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aWebFlowLinkLoadsTheServersPageAndAnswersTheBridge() throws Exception {
        // The link does not show the flow inside the shell; it starts another activity, which is
        // launched by hand below.
        shell.navigateToUri(Uri.parse("exampleco-wellness://make_offer/welcome"));
        // Robolectric only records the intents that are started, so launch builds the activity
        // class the intent names.
        FragmentActivity modal = (FragmentActivity) launch(nextActivity());
        WebFlowFragment flow = find(modal.getSupportFragmentManager(), WebFlowFragment.class);
        assertNotNull("the web flow opens", flow);
        WebView webView = flow.mWebView;
        // The flow loads its page later, so a last loaded URL shows that loading has begun.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The page fills the screen below its toolbar (Robolectric's web view keeps no frame: its measured height is what it is given).
        assertTrue("the toolbar shows", flow.mToolbar.getHeight() > 0);
        // For example, a 2000 px fragment view with a 150 px toolbar must leave the web view
        // measured at 1850 px.
        assertEquals(flow.requireView().getHeight() - flow.mToolbar.getHeight(), webView.getMeasuredHeight());
        // The flow's page of the app's domain (the server address the app started with).
        assertEquals(WebFlowViewController.getInstance().mPrefetchUrl, shadowOf(webView).getLastLoadedUrl());
        // The server serves that page (a stand-in for the retailer's offers page), as the web view asks for it.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // A real HTTP request from the test to the same URL, so the server must be listening at
        // the address the app started with.
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));

        // The page asks the app for its context through the bridge, as its script would.
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidWebViewJavascriptBridge");
        // The name must match the one the page's script calls; null means no interface was added
        // under that name.
        assertNotNull("the bridge is attached", bridge);
        // The interface's class need not be public, so the method is found by name and parameter
        // types and made accessible before the call.
        Method callHandler = bridge.getClass().getMethod("callHandler", String.class, String.class, int.class);
        callHandler.setAccessible(true);
        // Calls the getContext handler with an empty JSON object as its payload.
        callHandler.invoke(bridge, "getContext", "{}", 7);
        // The answer comes back as a javascript: URL loaded into the web view, so the last loaded
        // URL turns from the page into a script that carries the signed-in person's id.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:")
                && shadowOf(webView).getLastLoadedUrl().contains("person-ann"));
    }

    /**
     * Polls the queue of started activities; the one-slot array lets the lambda hand the polled
     * intent out, since a lambda cannot assign a captured local, and each poll takes an intent off
     * the queue.
     */
    private Intent nextActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Polls the condition for up to ten seconds and fails the test by assertion once that time has
     * passed. Each round moves the main looper's clock on by 100 ms, running posted and delayed
     * work, then sleeps 20 ms so that other threads, such as the server's, can make progress.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // An intent with no component, such as an implicit one, ends in a NullPointerException
        // here.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Depth-first search over the fragments and their child fragments: a matching parent is
     * returned before its children, the first match in the manager's order wins, and null comes
     * back when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
