package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.model.community.Post;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.posts.CommunityPostsEditFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A comment on a topic: written in the post screen, sent by the posts sync, kept by the forum as a reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityPostsTest {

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
    public void aCommentWrittenInThePostScreenReachesTheForum() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("posts.user@example.com").joined("posts_user");
        long topicId = app.newTopic("General", "Night shifts with mum", "How do you all manage the nights?");

        // The reply button of the topic's first post opens the post screen for a reply to post 1.
        FragmentActivity edit = app.open(ModuleUri.performActionEdit().modal()
                .withParcelableArgument(CommunityPostsEditFragment.Parameters.Companion.getKEY(), new CommunityPostsEditFragment.Parameters(1))
                .forPerson(app.me.getLocalId()).on("community_posts").withId(topicId).build());
        CommunityPostsEditFragment screen = CommunityApp.screen(edit, CommunityPostsEditFragment.class);
        screen.body.setText("We take turns, two nights each.");
        screen.toolbar.getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        app.runRequestedSync(28);

        JsonArray posts = app.call("GET", "/t/" + topicId + ".json", null).getAsJsonObject()
                .getAsJsonObject("post_stream").getAsJsonArray("posts");
        assertEquals(2, posts.size());
        JsonObject reply = posts.get(1).getAsJsonObject();
        assertEquals("We take turns, two nights each.", reply.get("raw").getAsString().trim());
        assertEquals(1, reply.get("reply_to_post_number").getAsInt());
        assertEquals("posts_user", reply.get("username").getAsString());
        assertTrue("the post screen closes", SignInTest.waitFor(edit::isFinishing));
    }
}
