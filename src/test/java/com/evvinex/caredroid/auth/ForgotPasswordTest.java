/*
 * Drives the app under Robolectric from its launcher to the sign-in modal against a local
 * StubServer and checks both ends of a password reset: asking for a reset link from the
 * forgot-password dialog, and arriving with a link that was already used. Each test starts a fresh
 * server on a free port and points the app's domain setting at it before launching anything.
 * Activities are started one at a time from the intents the previous one queued, using
 * SignInTest's nextActivity and waitFor, so each launch must follow the start it depends on. The
 * private helpers walk a view tree depth first to find a view by type or by exact text.
 */
package com.evvinex.caredroid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldEmail;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * A user of the earlier medications app (installed on the phone, not signed in) is asked to sign in
 * with that app's account; they forgot its password and ask for a reset link: the server sends it
 * and the app confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * One server per test, created in startServer and stopped after it, so accounts never carry
     * over between tests.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl() then carries that port.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aResetLinkIsSentForTheAccountsEmail() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Must come before the first launch so that the app's requests go to this server.
        SettingsController.getInstance().setDomain(server.baseUrl());
        server.addAccount("ann@example.com", "secret1", "Ann", "Lee");
        // Registers a package with this name in the shadow package manager; with it installed, the
        // welcome page's continue button leads to the app's own email sign-in page instead of the
        // web view.
        PackageInfo medications = new PackageInfo();
        medications.packageName = "com.evvinex.caredroid.careapp.medications";
        shadowOf(application.getPackageManager()).installPackage(medications);

        // The launcher, then the activity it starts, then the sign-in modal that one starts; each
        // nextActivity call consumes one queued start, so this order matters.
        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        launch(SignInTest.nextActivity(application));
        Activity modal = launch(SignInTest.nextActivity(application));
        // waitFor keeps running the main looper until the button is visible or 15 seconds of wall
        // time pass.
        assertTrue("the welcome page shows", SignInTest.waitFor(() -> shown(modal, R.id.module_auth_welcome_btn_continue)));
        modal.findViewById(R.id.module_auth_welcome_btn_continue).performClick();
        assertTrue("the sign-in page of the earlier app shows", SignInTest.waitFor(() -> shown(modal, R.id.module_auth_link_forgot_password)));

        // The click shows a dialog that asks for the email, and ShadowDialog keeps the most
        // recently shown one.
        modal.findViewById(R.id.module_auth_link_forgot_password).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Found by type inside the dialog's decor view; it is the first match in depth-first
        // order.
        ComponentFormFieldEmail email = find(ask.getWindow().getDecorView(), ComponentFormFieldEmail.class);
        email.setText("ann@example.com");
        // Runs the work that the text change posted to the main looper before the positive button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String confirmation = application.getString(R.string.module_auth_forgot_password_confirmation_message);
        assertTrue("the app confirms the link was sent", SignInTest.waitFor(() -> {
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            // A new dialog must appear, so the request dialog itself is excluded, and the match is
            // on the exact confirmation text.
            return latest != ask && latest != null && latest.isShowing()
                    && find(latest.getWindow().getDecorView(), TextView.class, confirmation) != null;
        }));
    }

    @Test
    public void aResetLinkTheServerRefusesSaysSo() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SettingsController.getInstance().setDomain(server.baseUrl());

        // The reset link of the email, once used, opens the app again.
        Intent link = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The launcher intent carries the link's URI as its data, as if the link had opened the
        // app; this test adds no account to the server.
        link.setData(Uri.parse("exampleco-wellness://cz_single_use_token/already-used"));
        launch(link);
        launch(SignInTest.nextActivity(application));
        Activity modal = launch(SignInTest.nextActivity(application));

        // The test passes only if this exact string shows somewhere in the modal's view tree
        // within the wait.
        String refused = application.getString(R.string.module_auth_errors_single_use_token_invalid_token);
        assertTrue("the sign-in screen says the link is not valid", SignInTest.waitFor(() ->
                find(modal.getWindow().getDecorView(), TextView.class, refused) != null));
    }

    /**
     * True only when the view exists in this activity and it and all its ancestors are visible.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Depth-first pre-order search that checks the given view first and returns the first view of
     * that type, or null when the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches any TextView whose text equals the string by contentEquals, whether shown or not;
     * the class argument only selects this overload and is passed down unchanged.
     */
    private static TextView find(View view, Class<TextView> type, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Builds the activity named by the intent's explicit component and runs it through create,
        // start and resume with setup(); a null intent from a timed-out nextActivity fails here.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
