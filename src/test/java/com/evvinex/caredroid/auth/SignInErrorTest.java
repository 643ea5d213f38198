/*
 * Checks the error paths of the app's own email and password sign-in page, which is reached only
 * when a package named like the older medications app is installed. One test creates an account on
 * a local StubServer and signs in with a wrong password, expecting the server's message. The other
 * points the domain at a local port with nothing listening and expects the app's generic failure
 * string. Neither may leave an active session. signInOnTheAppsPage walks the launcher, main shell
 * and sign-in modal in order using SignInTest's nextActivity and waitFor, so it must run after the
 * domain is set.
 */
package com.evvinex.caredroid.auth;

import static com.evvinex.caredroid.auth.SignInTest.nextActivity;
import static com.evvinex.caredroid.auth.SignInTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.ui.components.forms.BaseComponentFormField;
import com.walmart.caredroid.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's own email and password sign-in page (shown when the older medications app is
 * installed): a wrong password and a server that is down show the app's error to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorTest {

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
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        // Creates the account on the server the way its sign-up form would; this does not go
        // through the app.
        signUpOnTheServer("ann@example.com", "secret1");
        SettingsController.getInstance().setDomain(server.baseUrl());

        Activity modal = signInOnTheAppsPage("ann@example.com", "wrong-password");

        // The server's text is compared exactly, so any change to its wording breaks this test.
        assertTrue("the server's message shows",
                waitFor(() -> findText(modal.getWindow().getDecorView(), "Invalid email or password.")));
        // The rejected sign-in must leave no session behind.
        assertFalse(SessionController.getInstance().isSessionActive());
    }

    @Test
    public void aServerThatIsDownShowsTheAppsFailure() throws Exception {
        // Binding port 0 gets a free port from the system, and the socket is closed at once, so
        // nothing listens there and connecting to it fails.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // nothing listens there
        SettingsController.getInstance().setDomain("http://127.0.0.1:" + freePort);

        Activity modal = signInOnTheAppsPage("ann@example.com", "secret1");

        // The app's own string is expected, because no response ever arrives from the server.
        String failure = modal.getString(R.string.module_unknown_auth_failure);
        assertTrue("the app's failure shows",
                waitFor(() -> findText(modal.getWindow().getDecorView(), failure)));
        assertFalse(SessionController.getInstance().isSessionActive());
    }

    /** From the app's start to its own sign-in page; fills in the fields and taps sign in. */
    private Activity signInOnTheAppsPage(String email, String password) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo older = new PackageInfo();
        older.packageName = "com.evvinex.caredroid.careapp.medications";
        // Installing this package makes the welcome page lead to the app's email sign-in page
        // instead of the web view.
        shadowOf(application.getPackageManager()).installPackage(older);

        // The launcher, main shell and modal must be started in this order, because each
        // nextActivity call takes the next queued start.
        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        launch(nextActivity(application));
        Activity modal = launch(nextActivity(application));
        assertTrue("the welcome page shows", waitFor(() -> isShown(modal, R.id.module_auth_welcome_btn_continue)));
        modal.findViewById(R.id.module_auth_welcome_btn_continue).performClick();
        assertTrue("the sign-in page shows", waitFor(() -> isShown(modal, R.id.module_auth_button_sign_in_with_cz)));

        // The explicit type argument lets field return the form component without a cast at the
        // call site.
        this.<BaseComponentFormField>field(modal, R.id.module_auth_field_email).setText(email);
        this.<BaseComponentFormField>field(modal, R.id.module_auth_field_password).setText(password);
        modal.findViewById(R.id.module_auth_button_sign_in_with_cz).performClick();
        return modal;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T field(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    private static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Depth-first and blind to visibility; true on the first TextView whose text equals the string
     * exactly.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What the retailer's sign-up form does on the stub server: the account exists there. */
    private void signUpOnTheServer(String email, String password) throws Exception {
        // Posts straight to the server's sign-up path; no cookies are kept because the app is not
        // meant to be signed in.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/account/signup").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // First and last names are fixed, and the body is not URL-encoded, so values must not
            // contain & or =.
            out.write(("first_name=Ann&last_name=Lee&email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the status sends the request and waits for the answer; the code itself is not
        // checked.
        c.getResponseCode();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Needs an intent with an explicit component; setup() takes the activity to resumed.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }
}
