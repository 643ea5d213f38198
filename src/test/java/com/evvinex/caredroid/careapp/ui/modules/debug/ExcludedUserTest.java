/*
 * Signs a carer up against the stub server and starts the main shell. The server then excludes the
 * account and a sync runs, and the test checks that the error alert shows the server's header and
 * body texts.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertFragment;
import com.walmart.caredroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server refuses an excluded user: a sync's calls get 401 with error code 3 and an error alert,
 * which the sync hands to the session (CareAppException.manageException), and the open screen
 * (BaseActivity.onSessionInvalidated) shows the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcludedUserTest {

    @Test
    public void aSyncRefusedWithAnErrorAlertShowsIt() throws Exception {
        SignedUpCarer carer = new SignedUpCarer("eve@example.com");
        try {
            // The shell is open before the exclusion, so there is an open screen to show the alert
            // when the sync is refused.
            carer.syncAndStartShell();
            carer.mServer.excludeAccount("eve@example.com", "Your account is closed", "Call us to find out more.");
            carer.runTheAppsSyncAdapter();

            ErrorAlertFragment alert = carer.await(carer.mShell, ErrorAlertFragment.class);
            TextView header = alert.getView().findViewById(R.id.module_excluded_user_header);
            // The alert's view exists before its texts are set, so the header is awaited before
            // comparing.
            SignedUpCarer.waitFor(() -> header.getText().length() > 0);
            assertEquals("Your account is closed", header.getText().toString());
            assertEquals("Call us to find out more.",
                    ((TextView) alert.getView().findViewById(R.id.module_excluded_user_body)).getText().toString());
        } finally {
            // Runs whether or not an assertion fails.
            carer.stop();
        }
    }
}
