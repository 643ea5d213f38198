/*
 * Drives the community home against a StubServer. It checks that the home lists the forum's
 * categories, that the favourite toggle changes the category's notification level on the forum,
 * and that a user who has not joined can read the home and then join from its card without losing
 * their session. It also checks that tapping a category row opens the category viewer with that
 * category's topics. Syncs requested by the screens run only when the test calls
 * app.runRequestedSync with their id.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.community.Category;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonElement;
import com.walmart.caredroid.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The community home: it asks for the forum's categories (sync 25), lists them, favourites one, and opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityHomeTest {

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
    public void theHomeListsTheForumsCategories() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("home.user@example.com").joined("home_user");

        // performActionView with no id opens the home, whose fragment is
        // CommunityCategoryViewFragment.
        FragmentActivity home = app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("community").build());
        CommunityApp.screen(home, CommunityCategoryViewFragment.class);
        app.runRequestedSync(25);

        assertTrue("the home lists " + CommunityApp.texts(home), SignInTest.waitFor(() -> {
            List<String> texts = CommunityApp.texts(home);
            // The three names are the forum's categories as the stub server serves them; all three
            // must appear.
            return texts.contains("General") && texts.contains("Medications") && texts.contains("Caregiver support");
        }));

        // The favourite toggle of a category's row: the forum watches the category for this user.
        View general = (View) CommunityApp.textView(home, "General").getParent();
        // The toggle is found inside the row that holds the "General" text view, so it is
        // General's toggle that gets clicked and not another row's.
        general.findViewById(R.id.list_item_community_category_favorite).performClick();
        // The level is read back from the forum through notificationLevel on each poll, so the
        // assertion passes only once the server, not just the screen, records the change.
        assertTrue("the forum keeps General as a favourite", SignInTest.waitFor(() -> notificationLevel(app, "General") == Category.NotificationLevel.WATCHING_FIRST_POST));
    }

    @Test
    public void aNewUserReadsTheHomeAndJoinsFromItsJoinCardStayingSignedIn() throws Exception {
        // No joined call here: the user has an app account but no forum name, which is what makes
        // the join card show.
        CommunityApp app = new CommunityApp(server).signUp("visitor.user@example.com");
        FragmentActivity home = app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("community").build());
        CommunityApp.screen(home, CommunityCategoryViewFragment.class);
        // Before joining, the home's calls to the forum carry no key: the forum lets a visitor read.
        app.runRequestedSync(25);
        // Sync 26 and the app's sync adapter also run before joining, so the test covers that
        // these runs leave the session valid when the user has no forum key.
        app.runRequestedSync(26);
        SignInTest.runTheAppsSyncAdapter(app.application);
        assertTrue("the home lists " + CommunityApp.texts(home), SignInTest.waitFor(() -> CommunityApp.texts(home).contains("Medications")));
        assertFalse("the user is still signed in", SessionController.getInstance().isSessionInvalid());

        // The join card shows, and opens the join screen.
        View joinCard = home.findViewById(R.id.module_community_join_container);
        // isShown alone would pass for a view laid out with zero height; the height check requires
        // the card to take up space.
        assertTrue("the join card shows", joinCard.isShown() && joinCard.getHeight() > 0);
        joinCard.performClick();
        // The card starts a new "community" activity; app.join enters the forum name on it and
        // submits.
        FragmentActivity join = app.join(app.started("community"), "visitor_user");
        assertTrue("the join screen closes", SignInTest.waitFor(join::isFinishing));
        // Sync 26 and the sync adapter run again after the join, and the session must still be
        // active afterwards.
        app.runRequestedSync(26);
        SignInTest.runTheAppsSyncAdapter(app.application);

        assertFalse("the user is still signed in", SessionController.getInstance().isSessionInvalid());
        assertTrue(SessionController.getInstance().isSessionActive());
        // Three matches the three categories the home lists, so the syncs after joining neither
        // duplicate nor drop local category rows.
        assertEquals(3, Content.get().getBaseDao(Category.class).countOf());
        // The profile card picks up the new forum name without reopening the home.
        assertTrue("the profile card shows the member", SignInTest.waitFor(() -> CommunityApp.texts(home).contains("visitor_user")));
    }

    /**
     * Asks the forum for its category list on every call and returns the notification_level of the
     * first category whose name matches exactly. It returns -1 when no name matches. Any exception
     * from the call or the JSON walk is rethrown as an AssertionError, so a failing request fails
     * the test instead of producing a level.
     */
    private static int notificationLevel(CommunityApp app, String name) {
        try {
            for (JsonElement c : app.call("GET", "/categories.json", null).getAsJsonObject().getAsJsonObject("category_list").getAsJsonArray("categories")) {
                if (name.equals(c.getAsJsonObject().get("name").getAsString())) return c.getAsJsonObject().get("notification_level").getAsInt();
            }
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCategoryOfTheHomeOpensWithItsTopics() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("category.user@example.com").joined("category_user");
        app.newTopic("Medications", "Pill organisers", "Which one do you use?");
        FragmentActivity home = app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("community").build());
        CommunityApp.screen(home, CommunityCategoryViewFragment.class);
        app.runRequestedSync(25);
        assertTrue("the home lists Medications", SignInTest.waitFor(() -> CommunityApp.texts(home).contains("Medications")));

        // The category's row opens the category viewer, which asks for the category's topics.
        ((View) CommunityApp.textView(home, "Medications").getParent()).performClick();
        FragmentActivity category = app.started("community");
        CommunityApp.screen(category, CommunityCategoryViewerFragment.class);
        app.runRequestedSync(27);

        assertTrue("the category shows " + CommunityApp.texts(category), SignInTest.waitFor(() -> CommunityApp.texts(category).contains("Pill organisers")));
    }
}
