/*
 * Covers inviting the cared-for person to the app. Sign-up and a sync bring the person onto the
 * phone, and the main shell is launched from the intent left pending by sign-up. The test first
 * checks that the add-a-helper edit screen offers the invite button. It then opens the person's
 * sharing screen, expands its floating menu and taps invite. It types an email, waits for the
 * local Invitation row, the modal's finish and the toast, and confirms that a sync sends exactly
 * one self-care invitation. Once the server has an account for that email, another sync must turn
 * the menu's invite button into the someone button. Modals are closed through closeInto, which
 * hands each result back to the shell before the next modal opens.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithEditFragment;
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
 * A signed-in user invites the person they care for to the app: on the person's sharing screen the
 * add menu offers "Invite <person> to the app", which opens the invite screen titled so (a name of
 * two words shows as typed); the user types the person's email and taps continue; the invitation
 * is stored for the person and a sync sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareWithBelovedTest {

    /**
     * Started before each test and stopped after it.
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
    public void theInvitationOfThePersonIsStoredAndSentToTheServer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SignInTest.signUpThroughTheApp(server, "ann@example.com", "secret1");
        // Taking this intent waits out the first sync. The intent is kept and launched only after
        // the person has been synced in.
        Intent main = SignInTest.nextActivity(application);   // the first sync is over
        // Grandma Rose, whom Ann cares for, reaches the phone with a sync.
        String grandmaId = server.addBeloved("ann@example.com", "Grandma Rose");
        SignInTest.runTheAppsSyncAdapter(application);
        // Finds the synced person locally by server id. Its local id is what the module URIs and
        // the Invitation rows use.
        Person grandma = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", grandmaId).queryForFirst();
        assertNotNull("Grandma is on the phone", grandma);

        MainShellActivity shell = (MainShellActivity) launch(main);
        // The shell's wait for a current person must finish before module actions are asked of it.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        // Her add-a-helper screen offers to invite her, as she has no account yet.
        String invite = application.getString(R.string.module_helpers_invite_person_bton, "Grandma Rose");
        // Opens the sharing edit screen only to check that it offers the invite, then closes it so
        // the shell gets its result back.
        shell.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(grandma.getLocalId()).on("share_with").build());
        FragmentActivity adding = (FragmentActivity) launch(nextActivity(application));
        ShareWithEditFragment add = HomeApp.screen(adding, ShareWithEditFragment.class);
        waitFor(() -> HomeApp.withText(add.getView(), invite) != null);
        closeInto(shell, adding);
        // On Grandma's sharing screen Ann opens the add menu and taps the invite button.
        ShareWithFragment sharing = openTheAddMenuOfTheSharingScreen(shell, grandma);
        // Waits for the invite label to exist and to be fully opaque before tapping it, after the
        // add menu was expanded.
        waitFor(() -> HomeApp.withText(sharing.getView(), invite) != null && HomeApp.withText(sharing.getView(), invite).getAlpha() == 1f);
        HomeApp.tap(sharing.getView(), sharing.mBtonInvite);
        // The invite screen appears in a modal started from the sharing screen; await returns its
        // fragment, and getActivity gives that modal.
        ShareWithInvitationEditFragment share = SignedUpCarer.await(application, sharing.getActivity(), ShareWithInvitationEditFragment.class);
        FragmentActivity modal = share.getActivity();
        assertEquals(invite, ((TextView) share.getView().findViewById(R.id.module_helper_invitation_title)).getText().toString());

        share.mBelovedEmailEdit.setText("grandma@example.com");
        share.getView().findViewById(R.id.module_helper_invitation_continue_bton).performClick();

        // The Invitation query throws the checked SQLException, which a BooleanSupplier cannot
        // throw, so it is rethrown as an AssertionError and fails the test.
        waitFor(() -> {
            try {
                return !Content.get().getBaseDao(Invitation.class).queryForEq("person_local_id", grandma.getLocalId()).isEmpty();
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
        });
        waitFor(modal::isFinishing);
        // The toast is read only after the modal has finished, so the latest toast belongs to this
        // save.
        assertEquals(application.getString(R.string.module_helpers_invitation_sent), ShadowToast.getTextOfLatestToast());

        // The sync the screen asks for (Android runs the app's sync adapter) sends the invitation.
        SignInTest.runTheAppsSyncAdapter(application);
        // Self-care invitations are queried from their own server collection, separate from the
        // helper invitations.
        List<JsonObject> sent = server.records(grandmaId, "self_care_invitations");
        assertEquals(1, sent.size());
        assertEquals("grandma@example.com", sent.get(0).get("email").getAsString());

        // Grandma signs up with that email on her own phone; after Ann's sync her sharing screen no
        // longer offers to invite her.
        server.addAccount("grandma@example.com", "secret1", "Rose", "Grandma");
        SignInTest.runTheAppsSyncAdapter(application);
        // The sharing modal from the first pass is still open, so it is closed and its result
        // passed back before a new one opens.
        closeInto(shell, sharing.getActivity());
        ShareWithFragment again = openTheAddMenuOfTheSharingScreen(shell, grandma);
        String someone = application.getString(R.string.module_helpers_someone_bton);
        // mBeloved must be loaded first; only then do both checks count: the someone button is
        // present and the invite label is gone.
        waitFor(() -> again.mBeloved != null && HomeApp.withText(again.getView(), someone) != null && HomeApp.withText(again.getView(), invite) == null);
    }

    /** The back button closes the modal, whose result the shell receives. */
    private static void closeInto(MainShellActivity shell, FragmentActivity modal) throws InterruptedException {
        modal.getOnBackPressedDispatcher().onBackPressed();
        waitFor(modal::isFinishing);
        shadowOf(shell).receiveResult(modal.getIntent(), shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
    }

    /**
     * Asks the shell for the person's sharing modal, launches the intent it starts, then taps the
     * floating menu's expand button, whose id comes from the floating action button library.
     */
    private static ShareWithFragment openTheAddMenuOfTheSharingScreen(MainShellActivity shell, Person person) throws Exception {
        shell.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(person.getLocalId()).on("share_with").build());
        ShareWithFragment sharing = HomeApp.screen((FragmentActivity) launch(nextActivity(RuntimeEnvironment.getApplication())), ShareWithFragment.class);
        HomeApp.tap(sharing.getView(), sharing.getView().findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button));
        return sharing;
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
     * getNextStartedActivity takes the oldest pending intent off the queue, so each call returns a
     * different intent. The array lets the lambda hand the intent out.
     */
    private static Intent nextActivity(Application application) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Builds the explicit intent's activity class through setup; an intent without a component
     * fails here.
     */
    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }
}
