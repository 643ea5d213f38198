package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.profile.CommunityProfileFragment;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The community profile: the user's forum name, what they wrote as the forum counts it, and the forum's notifications. */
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
        // A topic and a reply written on the forum's web pages.
        long topicId = app.newTopic("General", "Night shifts with mum", "How do you all manage the nights?");
        JsonObject reply = new JsonObject();
        reply.addProperty("topic_id", topicId);
        reply.addProperty("raw", "And the weekends?");
        app.call("POST", "/posts.json", reply.toString());
        // Another member of the forum replies to the topic: the user is told.
        server.addAccount("bob@example.com", "secret1", "Bob", "Stone");
        String bob = server.joinCommunity("bob@example.com", "bob_member");
        reply.addProperty("raw", "We hire a night nurse.");
        app.callAs(bob, "POST", "/posts.json", reply.toString());

        FragmentActivity profile = app.open(ModuleUri.performActionView().modal().forPerson(app.me.getLocalId()).on("community_profile").build());
        CommunityApp.screen(profile, CommunityProfileFragment.class);
        app.runRequestedSync(26);
        app.runRequestedSync(29);

        assertTrue("the profile shows " + CommunityApp.texts(profile), SignInTest.waitFor(() -> {
            List<String> texts = CommunityApp.texts(profile);
            return texts.contains("profile_user") && texts.contains("2 posts") && texts.contains("0 likes")
                    && texts.contains("bob_member replied to Night shifts with mum");
        }));
    }
}
