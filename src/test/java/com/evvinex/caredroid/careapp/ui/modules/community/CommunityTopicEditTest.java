package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsEditFragment;
import com.google.gson.JsonElement;
import com.walmart.caredroid.R;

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
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTopicWrittenInTheAppIsListedByTheForum() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("topic.user@example.com").joined("topic_user");
        long general = app.categoryId("General");

        // The category's new-topic button opens the topic screen for that category.
        FragmentActivity edit = app.open(ModuleUri.performActionEdit().modal().forPerson(app.me.getLocalId())
                .on("community_topics").withId(general).build());
        CommunityTopicsEditFragment screen = CommunityApp.screen(edit, CommunityTopicsEditFragment.class);
        screen.title.setText("Respite care");
        screen.body.setText("Has anyone tried a respite week?");
        screen.toolbar.getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        app.runRequestedSync(27);

        assertTrue("the forum lists the topic in General", SignInTest.waitFor(() -> {
            try {
                for (JsonElement t : app.call("GET", "/c/" + general + ".json", null).getAsJsonObject()
                        .getAsJsonObject("topic_list").getAsJsonArray("topics")) {
                    if ("Respite care".equals(t.getAsJsonObject().get("title").getAsString())
                            && "topic_user".equals(t.getAsJsonObject().get("created_by_username").getAsString())) return true;
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }
}
