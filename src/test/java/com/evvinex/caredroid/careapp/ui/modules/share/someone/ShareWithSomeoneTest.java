/*
 * Covers inviting a helper by email. Sign-up and a sync bring the cared-for person onto the phone,
 * and the main shell is launched from the pending sign-up intent. SignedUpCarer opens the person's
 * helpers modal, which must show its empty-state card before the test expands the floating menu
 * and taps the by-email button. On the invite screen an address without a domain must set a field
 * error and store nothing. A valid address must store a local Invitation, finish the modal and
 * show the sent toast. A sync then has to leave exactly one invitation on the server with that
 * email.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.someone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.cards.ShareWithCardEmptyState;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithFragment;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * A signed-in user invites a helper to a person's care: from the person's helpers (none yet, so the
 * list shows its empty state), "by email" opens
 * the share screen, the user types the helper's email (an address the field refuses, then a good
 * one) and taps continue; the invitation is stored for the person and a sync
 * sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareWithSomeoneTest {

    /**
     * A fresh stub server for each test, stopped afterwards.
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
    public void anInvitationByEmailIsStoredAndSentToTheServer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SignInTest.signUpThroughTheApp(server, "ann@example.com", "secret1");
        // Taking this intent waits out the first sync after sign-up. The shell is launched from it
        // later.
        Intent main = SignInTest.nextActivity(application);   // the first sync is over
        // Grandma, whom Ann cares for, reaches the phone with a sync.
        String grandmaId = server.addBeloved("ann@example.com", "Grandma");
        SignInTest.runTheAppsSyncAdapter(application);
        Person grandma = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", grandmaId).queryForFirst();
        // The person must have arrived locally, because its local id keys both the URIs and the
        // Invitation rows.
        assertNotNull("Grandma is on the phone", grandma);

        MainShellActivity shell = (MainShellActivity) launch(main);
        // Actions must not be asked of the shell until it has a current person.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        // Ann opens Grandma's helpers (the profile's sharing row, a modal) and picks "Add a helper by email".
        ShareWithFragment helpers = SignedUpCarer.openFrom(application, shell,
                ModuleUri.performActionView().modal().forPerson(grandma.getLocalId()).on("share_with").build(), ShareWithFragment.class);
        // Grandma has no helper yet: the list shows its empty-state card.
        waitFor(() -> {
            // The card counts only when it exists, is not hidden, has a view that is shown, and
            // contains the empty-state text. Any one of these alone could be true before the card
            // is really on screen.
            ShareWithCardEmptyState none = SignedUpCarer.find(helpers.getChildFragmentManager(), ShareWithCardEmptyState.class);
            return none != null && !none.isHidden() && none.getView() != null && none.getView().isShown()
                    && SignedUpCarer.textsOf(none.getView()).contains(application.getString(R.string.module_helpers_empty_state));
        });
        // The menu is expanded before the click. performClick calls the button's listener
        // directly, without a touch event.
        helpers.mFloatingActionsMenu.expand();
        helpers.mBtonSomeone.performClick();
        ShareWithSomeoneEditFragment share = SignedUpCarer.await(application, helpers.getActivity(), ShareWithSomeoneEditFragment.class);
        FragmentActivity modal = share.getActivity();

        // An address without a domain is refused on the field, and nothing is stored.
        share.mHelperEmailEdit.setText("bob@nowhere");
        share.getView().findViewById(R.id.module_helper_someone_continue_bton).performClick();
        assertNotNull(share.mHelperEmailEdit.getError());
        assertTrue(Content.get().getBaseDao(Invitation.class).queryForEq("person_local_id", grandma.getLocalId()).isEmpty());

        share.mHelperEmailEdit.setText("helper@example.com");
        share.getView().findViewById(R.id.module_helper_someone_continue_bton).performClick();

        // The stored Invitation is polled for, and SQLException is rethrown as AssertionError
        // because the supplier cannot throw checked exceptions.
        waitFor(() -> {
            try {
                return !Content.get().getBaseDao(Invitation.class).queryForEq("person_local_id", grandma.getLocalId()).isEmpty();
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
        waitFor(modal::isFinishing);
        assertEquals(application.getString(R.string.module_helpers_invitation_sent), ShadowToast.getTextOfLatestToast());

        // The sync the screen asks for (Android runs the app's sync adapter) sends the invitation.
        SignInTest.runTheAppsSyncAdapter(application);
        // Helper invitations come back from the invitations collection under the person's server
        // id. Exactly one is expected, so the refused address produced nothing.
        List<JsonObject> sent = server.records(grandmaId, "invitations");
        assertEquals(1, sent.size());
        assertEquals("helper@example.com", sent.get(0).get("email").getAsString());
    }

    /**
     * Advances the main looper by 100 ms and sleeps 20 ms on each pass until the condition holds,
     * failing after 10 seconds of wall time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Builds the activity named by the explicit intent through setup and returns it.
     */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
