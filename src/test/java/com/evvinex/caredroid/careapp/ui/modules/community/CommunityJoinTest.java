/*
 * Checks the join screen in two cases. In the first, a valid forum name is accepted: the forum's
 * current session reports that name, and sync 26 then stores exactly one CommunityUser on the
 * phone. In the second, a name the forum rejects shows the forum's message on the name field,
 * leaves the screen open and stores no community key. Every test signs up a fresh account on its
 * own StubServer.
 */
package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.community.CommunityUser;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.walmart.caredroid.R;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The join screen: the user picks a forum name and taps join; the app server signs them up and the phone keeps the community user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RequestedSyncs.class)
public class CommunityJoinTest {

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
    public void tappingJoinSignsTheUserUpToTheCommunity() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("join.user@example.com");

        // app.join opens the join screen, enters the name and submits it, and returns the activity
        // so the test can wait for it to finish.
        FragmentActivity modal = app.join("ann_lee");
        assertTrue("the join screen closes", SignInTest.waitFor(modal::isFinishing));

        // The forum knows the key as ann_lee's.
        JsonObject me = app.call("GET", "/session/current.json", null).getAsJsonObject().getAsJsonObject("current_user");
        assertEquals("ann_lee", me.get("username").getAsString());

        // The sync the join screen asked for brings the joined user to the phone.
        app.runRequestedSync(26);
        // Exactly one row is expected, so a sync that added the user twice would fail here.
        List<CommunityUser> users = Content.get().getBaseDao(CommunityUser.class).queryForAll();
        assertEquals(1, users.size());
        assertEquals("ann_lee", users.get(0).getUsername());
    }

    @Test
    public void aNameTheForumRefusesIsShownOnTheNameField() throws Exception {
        CommunityApp app = new CommunityApp(server).signUp("refused.user@example.com");
        // performActionEdit on "community" opens the join screen; the test fills it in directly
        // instead of going through app.join.
        FragmentActivity modal = app.open(ModuleUri.performActionEdit().modal().forPerson(app.me.getLocalId()).on("community").build());
        CommunityJoinFragment join = CommunityApp.screen(modal, CommunityJoinFragment.class);

        // "a!" is two characters long and contains a symbol. The test only checks the start of the
        // forum's message, so the rest of its wording can change.
        join.username.getEditText().setText("a!");
        modal.findViewById(R.id.module_community_join_cta).performClick();

        assertTrue("the name field shows the forum's reason", SignInTest.waitFor(() -> join.username.getError() != null
                && join.username.getError().toString().startsWith("Username must be 3 to 20")));
        assertFalse("the join screen stays open", modal.isFinishing());
        // The refused join must leave the phone without a community key, so a later screen cannot
        // act as a half-joined member.
        assertNull("no community key is kept", AccountServiceHelper.getCommunityApiKey(app.application));
    }
}
