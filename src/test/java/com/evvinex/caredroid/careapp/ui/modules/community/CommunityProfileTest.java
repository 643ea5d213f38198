/*
 * Checks the community profile after the user has written a topic and a reply on the forum, and
 * after another member has replied to that topic. The profile must show the forum name, the post
 * count, the like count and the reply notification. Tapping the notification must open the topic.
 * profileWithAReplyOfBobs builds that state on the StubServer, opens the profile and runs syncs 26
 * and 29 before the assertions poll the screen.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.profile.CommunityProfileFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The community profile: the user's forum name, what they wrote as the forum counts it, and the forum's notifications, each opening its topic. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityProfileTest {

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
    public void theProfileShowsTheUsersNamePostCountAndNotifications() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("profile.user@example.com").joined("profile_user");
        // The helper leaves the profile open with its syncs already run, so only the waits remain.
        FragmentActivity profile = profileWithAReplyOfBobs(app);

        assertTrue("the profile shows " + CommunityApp.texts(profile), SignInTest.waitFor(() -> {
            List<String> texts = CommunityApp.texts(profile);
            // "2 posts" counts the user's opening post and their own reply; the other member's
            // reply is not theirs, and nobody liked anything, hence "0 likes".
            return texts.contains("profile_user") && texts.contains("2 posts") && texts.contains("0 likes")
                    && texts.contains("bob_member replied to Night shifts with mum");
        }));
    }

    @Test
    public void aTapOnANotificationRowOpensItsTopic() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("tap.user@example.com").joined("tap_user");
        FragmentActivity profile = profileWithAReplyOfBobs(app);
        String notification = "bob_member replied to Night shifts with mum";
        // Waiting for the text view first makes sure the tap below has a row to land on.
        assertTrue("the profile lists the notification", SignInTest.waitFor(() -> CommunityApp.textView(profile, notification) != null));

        // The user's finger on the row's text: the row takes the tap and opens the topic.
        HomeApp.tap(profile.getWindow().getDecorView(), CommunityApp.textView(profile, notification));
        // The notification starts a "community_topics" activity, and the topic screen asks for
        // sync 28 to load the posts.
        FragmentActivity topic = app.started("community_topics");
        CommunityApp.screen(topic, CommunityTopicsViewerFragment.class);
        app.runRequestedSync(28);
        assertTrue("the topic shows " + CommunityApp.texts(topic), SignInTest.waitFor(() -> CommunityApp.texts(topic).contains("Night shifts with mum")));
    }

    /**
     * A topic of the user's and a reply of theirs, written on the forum's web pages, and another
     * member's reply to the topic (the user is told); returns the user's community profile, opened
     * from the shell, once its syncs are over.
     */
    private FragmentActivity profileWithAReplyOfBobs(CommunityApp app) throws Exception {
        // A topic and a reply written on the forum's web pages.
        long topicId = app.newTopic("General", "Night shifts with mum", "How do you all manage the nights?");
        // The same JsonObject is reused for both replies: topic_id stays set and only raw is
        // replaced before the second send.
        JsonObject reply = new JsonObject();
        reply.addProperty("topic_id", topicId);
        reply.addProperty("raw", "And the weekends?");
        app.call("POST", "/posts.json", reply.toString());
        // Another member of the forum replies to the topic: the user is told.
        server.addAccount("bob@example.com", "secret1", "Bob", "Stone");
        String bob = server.joinCommunity("bob@example.com", "bob_member");
        reply.addProperty("raw", "We hire a night nurse.");
        // Posting with the other member's key makes the forum record a reply by someone else,
        // which is what produces the user's notification.
        app.callAs(bob, "POST", "/posts.json", reply.toString());

        FragmentActivity profile = app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("community_profile").build());
        CommunityApp.screen(profile, CommunityProfileFragment.class);
        // Both syncs must run before the profile has the user and their notifications, so the
        // helper returns only after both.
        app.runRequestedSync(26);
        app.runRequestedSync(29);
        return profile;
    }
}
