/*
 * Tests the two invitation deep links end to end. Each test stores an invitation on a stub server,
 * signs a user up through the app and points the main shell at the accept or approve URI. It then
 * launches the activity the shell starts and finds the invitation fragment inside it. The accept
 * test checks three things: the title names the inviter, the click marks the invitation accepted
 * on the server, and the app's sync adapter brings the cared-for person into local Content. The
 * approve test checks the title text and the server's approved flag. The helpers at the bottom
 * poll the main looper, build started intents into activities and search nested fragment managers.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.accept.AcceptInvitationFragment;
import com.evvinex.caredroid.careapp.ui.modules.share.invitation.approve.ApproveInvitationFragment;
import com.google.gson.JsonObject;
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

import stubserver.StubServer;

/**
 * Invitations to care for someone, opened from their email links (exampleco-wellness://accept_invitation/<token>,
 * .../approve_invitation/<token>) in the running app: the invitee accepts and the person reaches the
 * phone; someone caring for the person approves and sees the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    private StubServer server;
    private Application application;
    /**
     * Server id of the cared-for person. Each test must set it before calling invite, which files
     * the invitation under it.
     */
    private String grandmaId;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // The Robolectric application, used both to read string resources and to pick up the
        // intents of activities the app starts.
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theInviteeAcceptsAndThePersonReachesThePhone() throws Exception {
        // Ann (another phone) cares for Grandma and invited helper@example.com to help.
        server.addAccount("ann@example.com", "secret1", "Ann", "Lee");
        // Set before invite, because invite stores its record under this id.
        grandmaId = server.addBeloved("ann@example.com", "Grandma");
        String token = invite("helper@example.com");
        // The invitee signs up on this phone under a different email from the inviter, so the
        // account on the phone is not the one that sent the invitation.
        MainShellActivity shell = signUpAndOpenTheShell("helper@example.com");

        // The shell answers the URI by starting another activity. nextActivity picks up that
        // intent and launch runs it through setup.
        shell.navigateToUri(Uri.parse("exampleco-wellness://accept_invitation/" + token));
        FragmentActivity modal = (FragmentActivity) launch(SignInTest.nextActivity(application));
        AcceptInvitationFragment accept = find(modal.getSupportFragmentManager(), AcceptInvitationFragment.class);
        assertNotNull("the invitation opens", accept);
        TextView title = accept.getView().findViewById(R.id.module_accept_invitation_title);
        // The title is filled in only after loading, so the test waits for any text before
        // comparing it with the formatted string.
        waitFor(() -> title.getText().length() > 0);
        assertEquals(application.getString(R.string.module_accept_invitation_title, "Ann Lee"), title.getText().toString());

        accept.getView().findViewById(R.id.module_accept_invitation_accept_bton).performClick();
        // Only one invitation exists under the person, so the first record is the one; the loop
        // polls until the accept click has set accepted_by on it.
        waitFor(() -> server.records(grandmaId, "invitations").get(0).has("accepted_by"));
        assertEquals("helper@example.com", server.records(grandmaId, "invitations").get(0).get("accepted_by").getAsString());

        // The sync the screen asks for (Android runs the app's sync adapter) brings Grandma; the screen closes.
        SignInTest.runTheAppsSyncAdapter(application);
        assertNotNull("Grandma is on the helper's phone",
                Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", grandmaId).queryForFirst());
        waitFor(modal::isFinishing);
    }

    /** Ann, on this phone, approves the invitation she sent for Grandma: the server's answer shows. */
    @Test
    public void aCaregiverApprovesTheInvitation() throws Exception {
        // Here the phone's user is the inviter. The shell is opened first, and the person and the
        // invitation are then created only on the server.
        MainShellActivity shell = signUpAndOpenTheShell("ann@example.com");
        grandmaId = server.addBeloved("ann@example.com", "Grandma");
        String token = invite("helper@example.com");

        shell.navigateToUri(Uri.parse("exampleco-wellness://approve_invitation/" + token));
        FragmentActivity modal = (FragmentActivity) launch(SignInTest.nextActivity(application));
        ApproveInvitationFragment approve = find(modal.getSupportFragmentManager(), ApproveInvitationFragment.class);
        assertNotNull("the approval opens", approve);
        TextView title = approve.getView().findViewById(R.id.module_approve_invitation_title);
        waitFor(() -> title.getText().length() > 0);

        // The approval title is compared with a literal string, not a resource, so any change to
        // that string's wording breaks this assertion.
        assertEquals("The invitation of helper@example.com is approved.", title.getText().toString());
        assertTrue(server.records(grandmaId, "invitations").get(0).get("approved").getAsBoolean());
    }

    /**
     * Adds an invitation record under grandmaId and returns the token the server assigned. The
     * inviter email is always the same fixed value.
     */
    private String invite(String email) {
        JsonObject invitation = new JsonObject();
        invitation.addProperty("email", email);
        invitation.addProperty("inviter_email", "ann@example.com");
        return server.addRecord(grandmaId, "invitations", invitation).get("token").getAsString();
    }

    /** The user signs up on this phone and already cares for Mia (a sync brought her); the main shell opens. */
    private MainShellActivity signUpAndOpenTheShell(String email) throws Exception {
        // Taking the pending intent marks the end of the first sync. A cared-for person is then
        // added and synced before the shell starts, and the wait returns only once the shell has
        // set a current person.
        SignInTest.signUpThroughTheApp(server, email, "secret1");
        Intent main = SignInTest.nextActivity(application);   // the first sync is over
        server.addBeloved(email, "Mia");
        SignInTest.runTheAppsSyncAdapter(application);
        MainShellActivity shell = (MainShellActivity) launch(main);
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        return shell;
    }

    /**
     * On each pass the loop advances the paused main looper by 100 ms of virtual time and sleeps
     * 20 ms of real time, so background work can progress. It fails with "timed out" after 10
     * seconds of wall time. Example: a condition that becomes true on the fourth check costs about
     * 60 ms of real time and 300 ms of looper time.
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
        // Loads the activity class named by the intent's component and builds it with that intent
        // through setup. The intent must be explicit, because getComponent returns null otherwise.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Depth-first search: each fragment is checked before its children, and its whole subtree is
     * searched before its next sibling. Returns the first match, or null if there is none
     * anywhere.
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
