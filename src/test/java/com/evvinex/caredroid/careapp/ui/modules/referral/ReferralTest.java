/*
 * Signs up through HomeApp against a stub server before each test, opens the home module for the
 * signed-in person and taps the primary button of the dashboard card whose headline is the
 * referral headline string. The tap is judged by the activity it starts: a chooser whose title and
 * wrapped send intent carry the referral strings, and whose text is the share body with a link
 * filled in. @Config gives every test in the class a tall screen.
 */
package com.evvinex.caredroid.careapp.ui.modules.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.DashboardCards;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.walmart.caredroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Referring a friend: the dashboard's referral card asks the referrals module for the share link,
 * and the app opens the system share sheet with the invitation text and its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ReferralTest {

    private StubServer mServer;
    private HomeApp mApp;

    @Before
    public void signUp() throws Exception {
        mServer = StubServer.start(0);
        mApp = new HomeApp(mServer).signUp("referral.user@example.com", "Grandma");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theReferralCardOpensTheShareSheetWithTheInvitationLink() throws Exception {
        // The home module opens inside the shell, where screen finds the dashboard fragment.
        mApp.open(ModuleUri.performActionView().forPerson(mApp.me.getLocalId()).on("home").build());
        DashboardFragment dashboard = HomeApp.screen(mApp.shell, DashboardFragment.class);
        String headline = mApp.application.getString(R.string.card_referral_program_headline);
        // The card is found by its headline text, so a change to that string resource changes what
        // is looked for here.
        assertTrue("the referral card shows", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) != null));

        DashboardCards.tapPrimary(DashboardCards.withHeadline(dashboard, headline));

        Intent[] started = new Intent[1];
        // The intent is captured inside the condition because getNextStartedActivity removes it
        // from the queue.
        assertTrue("the share sheet opens", SignInTest.waitFor(() -> (started[0] = shadowOf(mApp.application).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        assertEquals(mApp.application.getString(R.string.card_referral_program_share_dialog), started[0].getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real share intent under EXTRA_INTENT.
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mApp.application.getString(R.string.card_referral_program_share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        // The body string formatted with an empty argument gives the text without a link; the real
        // body must start with it and be longer, so some link was filled in.
        String prefix = mApp.application.getString(R.string.card_referral_program_share_body, "");
        assertTrue(body, body.startsWith(prefix) && body.length() > prefix.length());
    }
}
