/*
 * Checks the first two hops from the launcher with StartApp's helpers. The launcher activity must
 * start the main shell, and the shell must start the modal activity. The modal must hold a visible
 * auth fragment somewhere in its fragment tree.
 */
package com.evvinex.caredroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.auth.AuthFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher checks the session and hands a new user to the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aNewUserIsTakenFromTheLauncherToTheSignIn() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        StartApp.launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));

        Intent next = StartApp.waitForNextActivity(application);
        assertEquals(MainShellActivity.class.getName(), next.getComponent().getClassName());

        // The shell finds no person and opens the sign-in as a modal over itself.
        StartApp.launch(next);
        next = StartApp.waitForNextActivity(application);
        assertEquals(ModalActivity.class.getName(), next.getComponent().getClassName());
        Activity modal = StartApp.launch(next);
        // The returned intent is not checked; this call only lets the modal's fragment
        // transactions and loads run.
        StartApp.waitForNextActivity(application);
        assertTrue(holdsSignIn(((FragmentActivity) modal).getSupportFragmentManager()));
    }

    private static boolean holdsSignIn(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // && binds tighter than ||, so a visible AuthFragment at this level, or one at any
            // depth of a child fragment manager, counts; the search goes depth first.
            if (fragment instanceof AuthFragment && fragment.isVisible() || holdsSignIn(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }
}
