/*
 * Drives a poll vote from start to finish against a StubServer. CommunityApp signs up and joins a
 * user, posts a topic whose body holds a two-option poll, and opens the topic viewer in a modal.
 * The test finds the "Nights" option in the view tree, checks it and presses the post's vote
 * button. It then reads the topic's JSON back from the server to see the vote counted, and after
 * the thanks text shows it taps the like button and checks the first post's action count.
 * RequestedSyncs is installed as the ContentResolver shadow so runRequestedSync can find the syncs
 * the screens asked for.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A topic with a poll: the topic screen shows its options, the user picks one and taps vote, then likes the post; the forum counts both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityTopicVoteTest {

    /**
     * A fresh server for each test; startServer and stopServer bracket every test, so no forum
     * state carries over between them.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick any free port.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aVoteInTheTopicScreenIsCountedByTheForum() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("vote.user@example.com").joined("vote_user");
        // The poll markup turns the two bullet lines into the poll's options. "Nights" must match
        // the option text that option() and votes() look for below.
        long topicId = app.newTopic("General", "Hardest shift", "Which shift is hardest?\n[poll type=regular]\n* Nights\n* Weekends\n[/poll]");

        FragmentActivity topic = app.open(ModuleUri.performActionViewer().modal().forPerson(app.me.getLocalId())
                .on("community_topics").withId(topicId).build());
        // The topics viewer fragment must be on screen before the sync it requested is run.
        CommunityApp.screen(topic, CommunityTopicsViewerFragment.class);
        // Runs the sync requested under 28; the poll's options are only looked for after it.
        app.runRequestedSync(28);

        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found button back to the test.
        CompoundButton[] nights = new CompoundButton[1];
        // The failure message lists the screen's texts, so a timeout shows what was shown instead
        // of the poll.
        assertTrue("the poll shows " + CommunityApp.texts(topic), SignInTest.waitFor(() -> (nights[0] = option(topic.getWindow().getDecorView(), "Nights")) != null));
        nights[0].setChecked(true);
        // The post's own vote button, beside its options.
        ((View) nights[0].getParent().getParent()).findViewById(R.id.community_polls_cta).performClick();

        // votes() reads the count from the server, not from the screen, so this passes only once
        // the vote request has reached the forum.
        assertTrue("the forum counts the vote", SignInTest.waitFor(() -> votes(app, topicId, "Nights") == 1));
        // The topic screen syncs the post again and shows the poll's results.
        app.runRequestedSync(28);
        // The expected text is read from the app's resources, so the check follows the current
        // string.
        String thanks = topic.getString(R.string.module_community_polls_thanks_for_voting);
        assertTrue("the screen thanks the voter " + CommunityApp.texts(topic), SignInTest.waitFor(() -> CommunityApp.texts(topic).contains(thanks)));

        // The post's like button: the forum counts the like.
        topic.getWindow().getDecorView().findViewById(R.id.list_item_community_post_like_button_container).performClick();
        // The first entry of the first post's actions_summary is taken as the like count, read
        // from the server's copy of the post.
        assertTrue("the forum counts the like", SignInTest.waitFor(() -> firstPost(app, topicId)
                .getAsJsonArray("actions_summary").get(0).getAsJsonObject().get("count").getAsInt() == 1));
    }

    /**
     * Fetches the topic's JSON and returns post_stream.posts[0], the opening post that carries the
     * poll. Any exception from the call is rethrown as an AssertionError, so callers inside
     * lambdas need not handle checked exceptions and the test fails with the cause.
     */
    private static JsonObject firstPost(CommunityApp app, long topicId) {
        try {
            return app.call("GET", "/t/" + topicId + ".json", null).getAsJsonObject()
                    .getAsJsonObject("post_stream").getAsJsonArray("posts").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scans the first poll's options for the one whose html equals the given text and returns its
     * vote count. When no option matches it returns -1, which never equals 1, so the wait keeps
     * polling instead of passing.
     */
    private static int votes(CommunityApp app, long topicId, String option) {
        for (JsonElement o : firstPost(app, topicId).getAsJsonArray("polls").get(0).getAsJsonObject().getAsJsonArray("options")) {
            if (option.equals(o.getAsJsonObject().get("html").getAsString())) return o.getAsJsonObject().get("votes").getAsInt();
        }
        return -1;
    }

    /**
     * Depth-first search of the view tree, in child order, for a shown CompoundButton whose text
     * is exactly the given text; returns null when there is none. isShown skips buttons that are
     * hidden or that sit under a hidden parent.
     */
    private static CompoundButton option(View view, String text) {
        if (view instanceof CompoundButton && view.isShown() && text.contentEquals(((CompoundButton) view).getText())) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = option(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
