/*
 * Checks that the category group opened with Category.CATEGORY_ID_ALL lists topics from two
 * different categories. Each test gets a fresh StubServer before it runs and stops it afterwards.
 * CommunityApp drives sign-up, joining the forum, topic creation and screen opening against that
 * server. Under the RequestedSyncs shadow the test runs the syncs the screen asks for itself.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.model.community.Category;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupFragment;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The "all categories" group: the latest topics of every category, each with its category's name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityCategoryGroupTest {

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
    public void theAllGroupListsTheLatestTopicsOfEveryCategory() throws Exception {
        // signUp and then joined give the user a forum name, so the topics written next belong to
        // a member.
        CommunityApp app = new CommunityApp(server).signUp("group.user@example.com").joined("group_user");
        // Two topics written on the forum's web pages, in two categories.
        app.newTopic("General", "Night shifts with mum", "How do you all manage the nights?");
        app.newTopic("Medications", "Pill organisers", "Which one do you use?");

        // performActionViewer with the all-categories id opens the group screen rather than one
        // category's viewer.
        FragmentActivity group = app.open(ModuleUri.performActionViewer().modal().forPerson(app.me.getLocalId())
                .on("community_category_group").withId(Category.CATEGORY_ID_ALL).build());
        CommunityApp.screen(group, CommunityCategoryGroupFragment.class);
        // The syncs are driven here by id, 25 and then 27, so the list has data to show before the
        // wait starts.
        app.runRequestedSync(25);
        app.runRequestedSync(27);

        assertTrue("the group lists " + CommunityApp.texts(group), SignInTest.waitFor(() -> {
            List<String> texts = CommunityApp.texts(group);
            // Both titles must be present, one from each category; their order in the list is not
            // checked.
            return texts.contains("Night shifts with mum") && texts.contains("Pill organisers");
        }));
    }
}
