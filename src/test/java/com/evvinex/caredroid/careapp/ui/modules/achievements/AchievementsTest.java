/*
 * Tests the achievements screens against a stub server that holds one achievement for the user's
 * own person. Setup signs up through HomeApp and adds the record on the server. One test opens the
 * list, runs the sync the screen asks for, and follows a tap into the modal viewer. The other runs
 * a full sync and opens the viewer from a link intent handed to the main shell. Both tests wait on
 * the texts shown in the fragments' views, not on the database.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The achievements of someone the user cares for: the server holds them, the achievements screen
 * syncs them when it opens and lists them; tapping one opens its viewer with its description and
 * criteria, and so does a link that names the achievement's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AchievementsTest {

    private StubServer mServer;
    private HomeApp mApp;

    @Before
    public void signUpWithAnAchievementOnTheServer() throws Exception {
        mServer = StubServer.start(0);
        mApp = new HomeApp(mServer).signUp("achievements.user@example.com", "Grandma");
        // There are two criteria of type checkmark. The first is not completed; the second is
        // completed and has its own label.
        JsonObject criterion = new JsonObject();
        criterion.addProperty("label", "Take a dose every day");
        criterion.addProperty("type", "checkmark");
        criterion.addProperty("completed", false);
        JsonArray criteria = new JsonArray();
        criteria.add(criterion);
        // A deep copy is needed because the copy's label and completed flag are overwritten next,
        // and a shared object would change the first criterion as well.
        JsonObject second = criterion.deepCopy();
        second.addProperty("label", "Share with a helper");
        second.addProperty("completed", true);
        criteria.add(second);
        JsonObject achievement = new JsonObject();
        achievement.addProperty("name", "Seven day streak");
        achievement.addProperty("description", "Take your medications seven days in a row");
        achievement.addProperty("progress", 0.5);
        achievement.addProperty("progress_label", "3 of 7 days");
        achievement.addProperty("code", "streak7");
        achievement.add("criteria", criteria);
        // The achievement is added under the user's own server id. Both tests later check that the
        // viewer's URI names this same person by local id.
        mServer.addRecord(mApp.me.getId(), "achievements", achievement);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theAchievementsFromTheServerAreListedAndOpenInTheViewer() throws Exception {
        FragmentActivity shell = mApp.open(ModuleUri.performActionView().forPerson(mApp.me.getLocalId()).on("achievements").build());
        AchievementsViewFragment list = HomeApp.screen(shell, AchievementsViewFragment.class);
        // The screen asks for a sync when it opens; running that sync brings the achievement that
        // the list then shows.
        mApp.runRequestedSync(35);
        // "3 of 7 days" is the progress_label field, so this also checks that the label is shown
        // exactly as given.
        assertTrue("the list shows " + HomeApp.texts(list.getView()), SignInTest.waitFor(() ->
                HomeApp.texts(list.getView()).contains("Seven day streak") && HomeApp.texts(list.getView()).contains("3 of 7 days")));

        ((android.view.View) HomeApp.withText(list.getView(), "Seven day streak").getParent()).performClick();
        FragmentActivity modal = mApp.followStartedScreen(shell);
        // A different activity shows the viewer was started as a new screen, not swapped into the
        // shell.
        assertNotSame("the viewer opens as a modal screen", shell, modal);
        AchievementsViewerFragment viewer = HomeApp.screen(modal, AchievementsViewerFragment.class);
        assertTrue("the viewer shows " + HomeApp.texts(viewer.getView()), SignInTest.waitFor(() -> {
            List<String> shown = HomeApp.texts(viewer.getView());
            return shown.contains("Seven day streak") && shown.contains("Take your medications seven days in a row")
                    && HomeApp.withText(viewer.getView(), "Take a dose every day") != null
                    && HomeApp.withText(viewer.getView(), "Share with a helper") != null;
        }));
        // The viewer's URI must carry the same local person id that the list was opened with.
        assertEquals(mApp.me.getLocalId(), ModuleUri.getPersonId(viewer.getUri()));
        // The completed criterion shows its checkmark, drawn.
        ImageView done = ((View) HomeApp.withText(viewer.getView(), "Share with a helper").getParent()).findViewById(R.id.list_item_achievement_criteria_checkmark);
        assertTrue(done.isShown() && done.getDrawable() != null);
    }

    /** A link to an achievement names the person and the achievement's code (as a notification's link does). */
    @Test
    public void aLinkToAnAchievementOpensItsViewer() throws Exception {
        // A full sync runs first, so the achievement is on the phone before the link is handled;
        // no screen is opened here to ask for a sync.
        mApp.runSync(SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());
        Intent link = MainShellActivity.createOpenMainIntent(mApp.application);
        // The link's path gives the person's server id and streak7, the achievement code set in
        // setup.
        link.setData(Uri.parse("exampleco-wellness://people/" + mApp.me.getId() + "/achievements/streak7"));
        FragmentActivity shell = Robolectric.buildActivity(MainShellActivity.class, link).setup().get();

        // Handling the link starts the viewer as another activity, which is followed from the
        // shell.
        FragmentActivity modal = mApp.followStartedScreen(shell);
        AchievementsViewerFragment viewer = HomeApp.screen(modal, AchievementsViewerFragment.class);
        assertTrue("the viewer shows " + HomeApp.texts(viewer.getView()), SignInTest.waitFor(() ->
                HomeApp.texts(viewer.getView()).contains("Seven day streak")));
        assertEquals(mApp.me.getLocalId(), ModuleUri.getPersonId(viewer.getUri()));
    }
}
