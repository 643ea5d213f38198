/*
 * Runs the community topic screen against a StubServer through the CommunityApp helper.
 * RequestedSyncs is installed as a shadow, and its REQUESTED list holds the sync requests the app
 * makes; the tests clear that list and then run the requests with runRequestedSync. Each test
 * opens the edit screen from a ModuleUri naming a category, fills in the title and body, and
 * presses the post menu item. Results are then read back from the forum API on the stub server, or
 * from the screens themselves.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicItem;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsEditFragment;
import com.google.gson.JsonElement;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A new topic written in the topic screen of a category: the topics sync sends it, the forum lists it in that category. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityTopicEditTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server is started for each test and stopped after it.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void twoTopicsWrittenInTheAppAreListedOnceEachInTheirCategory() throws Exception {
        // The username passed to joined is the one the forum must show as each topic's creator
        // below.
        CommunityApp app = new CommunityApp(server).signUp("topic.user@example.com").joined("topic_user");
        long general = app.categoryId("General");

        // The category's new-topic button opens the topic screen for that category.
        for (String title : new String[] {"Respite care", "Night sitters"}) {
            FragmentActivity edit = app.open(ModuleUri.performActionEdit().modal().forPerson(app.me.getLocalId())
                    .on("community_topics").withId(general).build());
            CommunityTopicsEditFragment screen = CommunityApp.screen(edit, CommunityTopicsEditFragment.class);
            screen.title.setText(title);
            screen.body.setText("Has anyone tried it?");
            RequestedSyncs.REQUESTED.clear();   // a request left from the first pass could run before this draft is saved
            screen.toolbar.getMenu().performIdentifierAction(R.id.menu_community_post, 0);
            // Runs the sync that the post requested before the screen is closed, so the topic is
            // on the forum by the end of each pass.
            app.runRequestedSync(27);
            app.closed(edit);
        }

        // The forum lists both in General, under the user's name.
        List<String> listed = new ArrayList<>();
        // The category's topic list is read straight from the forum API as JSON, under
        // topic_list.topics.
        for (JsonElement t : app.call("GET", "/c/" + general + ".json", null).getAsJsonObject()
                .getAsJsonObject("topic_list").getAsJsonArray("topics")) {
            assertEquals("topic_user", t.getAsJsonObject().get("created_by_username").getAsString());
            listed.add(t.getAsJsonObject().get("title").getAsString());
        }
        // The order is checked too: the topic posted later comes first, and each title appears
        // once, which rules out a double send.
        assertEquals(List.of("Night sitters", "Respite care"), listed);

        // The category on the phone shows each once.
        RequestedSyncs.REQUESTED.clear();
        // The list was cleared just before this, so the sync that runs next is the one the viewer
        // requests.
        FragmentActivity category = app.open(ModuleUri.performActionViewer().modal().forPerson(app.me.getLocalId()).on("community").withId(general).build());
        CommunityCategoryViewerFragment viewer = CommunityApp.screen(category, CommunityCategoryViewerFragment.class);
        app.runRequestedSync(27);
        // The adapter is polled until it holds two items, and its titles are then compared as a
        // set, since the order on the phone is not checked.
        assertTrue("the category lists two topics", SignInTest.waitFor(() -> viewer.itemAdapter.getAdapterItemCount() == 2));
        Set<String> titles = new HashSet<>();
        for (CommunityTopicItem item : viewer.itemAdapter.getAdapterItems()) titles.add(item.getTopic().getTitle());
        assertEquals(Set.of("Respite care", "Night sitters"), titles);
    }

    @Test
    public void aTopicTheForumRefusesIsReportedOnTheTopicScreen() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("refused.user@example.com").joined("refused_user");
        FragmentActivity edit = app.open(ModuleUri.performActionEdit().modal().forPerson(app.me.getLocalId())
                .on("community_topics").withId(app.categoryId("General")).build());
        CommunityTopicsEditFragment screen = CommunityApp.screen(edit, CommunityTopicsEditFragment.class);
        screen.title.setText("Respite care");
        screen.body.setText("   ");   // the forum refuses a blank body
        screen.toolbar.getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        app.runRequestedSync(27);
        String error = edit.getString(R.string.error_something_went_wrong);
        // The failure shows as the app's generic error string among the screen's texts.
        assertTrue("the screen reports the failure", SignInTest.waitFor(() -> CommunityApp.texts(edit).contains(error)));
        assertFalse("the screen stays open", edit.isFinishing());
    }
}
