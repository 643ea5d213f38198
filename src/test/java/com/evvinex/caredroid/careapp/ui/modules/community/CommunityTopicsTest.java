/*
 * Checks that a joined user's category viewer brings the forum's topics into the local database.
 * CommunityApp signs up and joins through the join screen, a topic is posted to the server
 * directly, the viewer is opened on the category's id, and the sync that viewer requested is run.
 * The result is read from the Topic table filtered by category_id, not from the screen.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.community.Topic;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** After joining the community, the category viewer's topics sync brings the forum's topics to the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityTopicsTest {

    /**
     * A fresh server for each test, started and stopped around it, so no topics carry over between
     * tests.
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
    public void aJoinedUserGetsTheTopicsOfACategory() throws Exception {
        // Joined through the join screen; the sync it asks for brings the community user and the forum's categories.
        CommunityApp app = new CommunityApp(server).signUp("forum.user@example.com").joined("ann_lee");
        // The category's id from the server; it is used both to open the viewer and to filter the
        // stored topics.
        long categoryId = app.categoryId("General");
        // A topic written on the forum's web pages.
        app.newTopic("General", "Night shifts with mum", "How do you all manage the nights?");

        // The category's link opens the category viewer; it asks for its topics (fetchTopics: sync type 27).
        FragmentActivity screen = app.open(ModuleUri.performActionViewer().modal().forPerson(app.me.getLocalId())
                .on("community").withId(categoryId).build());
        CommunityApp.screen(screen, CommunityCategoryViewerFragment.class);
        // The viewer must be showing its category before the sync is run, since the sync to run is
        // the one this screen requested.
        assertTrue("the category viewer shows the category", SignInTest.waitFor(() -> CommunityApp.texts(screen).contains("General")));
        app.runRequestedSync(27);

        // Exactly one row for this category means the sync neither missed the topic nor stored it
        // twice.
        List<Topic> topics = Content.get().getBaseDao(Topic.class).queryBuilder().where().eq("category_id", categoryId).query();
        assertEquals(1, topics.size());
        assertEquals("Night shifts with mum", topics.get(0).getTitle());
    }
}
