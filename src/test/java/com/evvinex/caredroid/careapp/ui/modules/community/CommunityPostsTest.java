/*
 * Writes two replies to a topic's first post through the post screen, sending each with sync 28.
 * It then checks what the forum stored and what the topic screen shows. The test runs on a
 * 360x640dp screen with native graphics so positions and scrolling reflect a real layout. On the
 * forum each reply must keep its raw text, point to post 1 and name the user. The phone must show
 * each reply exactly once, as the user wrote it.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.model.community.Post;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.posts.CommunityPostsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** A comment on a topic: written in the post screen, sent by the posts sync, kept by the forum as a reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the topic's posts are measured and laid out as on a phone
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
    public void twoCommentsWrittenInThePostScreenReachTheForumAndShowOnceEachInTheTopic() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("posts.user@example.com").joined("posts_user");
        // newTopic creates the topic on the forum directly and returns its id; that id addresses
        // both the post screen and the forum's topic JSON.
        long topicId = app.newTopic("General", "Night shifts with mum", "How do you all manage the nights?");

        // The reply button of the topic's first post opens the post screen for a reply to post 1.
        String[] replies = {"We take turns, two nights each.", "A night sitter <b>once</b> a week helps."};
        // The second reply contains literal HTML tags, so it can only be matched later if the
        // phone shows the raw text rather than rendered HTML.
        for (String text : replies) {
            // Parameters(1) makes the screen a reply to post number 1, which the forum reports
            // back as reply_to_post_number.
            FragmentActivity edit = app.open(ModuleUri.performActionEdit().modal()
                    .withParcelableArgument(CommunityPostsEditFragment.Parameters.Companion.getKEY(), new CommunityPostsEditFragment.Parameters(1))
                    .forPerson(app.me.getLocalId()).on("community_posts").withId(topicId).build());
            CommunityPostsEditFragment screen = CommunityApp.screen(edit, CommunityPostsEditFragment.class);
            screen.body.setText(text);
            // The post menu item is triggered through the toolbar menu, the same path a tap on it
            // would take.
            screen.toolbar.getMenu().performIdentifierAction(R.id.menu_community_post, 0);
            app.runRequestedSync(28);
            assertTrue("the post screen closes", SignInTest.waitFor(edit::isFinishing));
            // app.closed releases the finished activity before the next pass opens a new post
            // screen.
            app.closed(edit);
        }

        JsonArray posts = app.call("GET", "/t/" + topicId + ".json", null).getAsJsonObject()
                .getAsJsonObject("post_stream").getAsJsonArray("posts");
        // Three posts: the opening post plus the two replies. A duplicate send would make it four.
        assertEquals(3, posts.size());
        for (int i = 0; i < 2; i++) {
            // Index i + 1 skips the opening post at index 0, so replies[0] is compared with post 1
            // and replies[1] with post 2.
            JsonObject reply = posts.get(i + 1).getAsJsonObject();
            // trim drops the surrounding whitespace the forum may return around raw.
            assertEquals(replies[i], reply.get("raw").getAsString().trim());
            assertEquals(1, reply.get("reply_to_post_number").getAsInt());
            assertEquals("posts_user", reply.get("username").getAsString());
        }

        // The topic on the phone shows each reply once, as the text the user wrote (not the forum's HTML).
        RequestedSyncs.REQUESTED.clear();   // the topic screen shows its posts once its own sync is over
        FragmentActivity topic = app.open(ModuleUri.performActionViewer().modal().forPerson(app.me.getLocalId()).on("community_topics").withId(topicId).build());
        CommunityApp.screen(topic, CommunityTopicsViewerFragment.class);
        app.runRequestedSync(28);
        // Equal to 1 rules out both a missing reply and one shown twice, for example once from the
        // local draft and once from the sync.
        assertTrue("the topic shows the first reply once", SignInTest.waitFor(() -> shownTimes(topic, replies[0]) == 1));
        // The opening post's rows are laid out one under the other: its title sits below its author.
        TextView author = CommunityApp.textView(topic, "posts_user");
        // Two-element arrays because getLocationOnScreen fills x at index 0 and y at index 1.
        int[] authorAt = new int[2], titleAt = new int[2];
        author.getLocationOnScreen(authorAt);
        CommunityApp.textView(topic, "Night shifts with mum").getLocationOnScreen(titleAt);
        // With the author at y = 100 and 40 pixels tall, the title must start at y = 140 or lower;
        // overlapping rows fail.
        assertTrue("the title is drawn below the author", titleAt[1] >= authorAt[1] + author.getHeight());
        // The second reply is further down: the user scrolls to the end of the topic.
        RecyclerView list = topic.findViewById(R.id.module_community_posts_recyclerview);
        // The RecyclerView only binds rows that are on screen, so the last reply's text exists
        // only after scrolling to the final item.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue("the topic shows the second reply once", SignInTest.waitFor(() -> shownTimes(topic, replies[1]) == 1));
    }

    /**
     * Counts how many visible texts equal the given text after trimming each one. Whitespace
     * around a row's text therefore does not hide a match, and Collections.frequency makes a
     * repeated row count twice.
     */
    private static int shownTimes(FragmentActivity screen, String text) {
        List<String> texts = new ArrayList<>();
        for (String t : CommunityApp.texts(screen)) texts.add(t.trim());
        return Collections.frequency(texts, text);
    }
}
