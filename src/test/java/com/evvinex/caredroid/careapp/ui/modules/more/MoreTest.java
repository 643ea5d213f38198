/*
 * Tests the shell's bottom bar and the More screen for a user signed up through HomeApp against a
 * stub server, on a tall 360 by 2000 dp screen. The first test taps each bar item in turn, waits
 * for the module host's URI to name that module and the user's person, and checks the bar's active
 * module and text color. It then opens the calendar entry from More. The second opens More
 * directly, waits for all eight module titles, taps Achievements and checks the modal screen's URI
 * for the person and the More source.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.achievements.AchievementsViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.view.CZBottomNavigationView;
import com.walmart.caredroid.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The More screen of a signed-up user: it lists the modules that have no tab of their own, and
 * tapping one opens that module for the person as a modal screen. The main shell's bottom bar
 * opens home, medications, tracking and More, and shows the module shown as active.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MoreTest {

    private StubServer mServer;
    private HomeApp mApp;

    @Before
    public void signUp() throws Exception {
        mServer = StubServer.start(0);
        // HomeApp signs up the user and holds the started shell, the application and the user's
        // person, read as mApp.shell, mApp.application and mApp.me.
        mApp = new HomeApp(mServer).signUp("more.user@example.com", "Grandma");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void eachItemOfTheShellsBottomBarOpensItsModuleAndShowsActiveAndMoresEntriesOpenFromIt() throws Exception {
        MainShellActivity shell = mApp.shell;
        CZBottomNavigationView bar = shell.findViewById(R.id.main_shell_bottom_navigation);
        // The modules and their title strings pair by index. More comes last, so the More screen
        // is showing once the loop ends.
        String[] modules = {"medications", "tracking", "home", "more"};
        int[] titles = {R.string.module_title_medications, R.string.module_title_tracking, R.string.module_title_home, R.string.module_title_more};
        for (int i = 0; i < modules.length; i++) {
            String module = modules[i];
            // The item is found by its title text, and the click goes to the text's parent, the
            // tappable item.
            TextView item = HomeApp.withText(bar, mApp.application.getString(titles[i]));
            ((View) item.getParent()).performClick();
            assertTrue(module + " opens", SignInTest.waitFor(() -> {
                Uri shown = shell.getMModuleHostViewFragment().getUri();
                // The host's URI stays Uri.EMPTY until a module is shown. After that it must name
                // this module and the user's own person.
                return shown != Uri.EMPTY && module.equals(ModuleUri.getEntityName(shown)) && ModuleUri.getPersonId(shown) == mApp.me.getLocalId();
            }));
            assertEquals(module, bar.getCurrentModuleName());
            // The active item's label takes the primary color.
            assertEquals(shell.getColor(R.color.color_primary), item.getCurrentTextColor());
        }
        MoreViewFragment more = HomeApp.screen(shell, MoreViewFragment.class);
        String calendar = mApp.application.getString(R.string.module_title_calendar);
        assertTrue(SignInTest.waitFor(() -> HomeApp.withText(more.getView(), calendar) != null));
        ((View) HomeApp.withText(more.getView(), calendar).getParent()).performClick();
        FragmentActivity modal = mApp.followStartedScreen(shell);
        // The started intent carries the module's navigation URI as a parcelable extra, and its
        // entity name must be calendar.
        assertEquals("calendar", ModuleUri.getEntityName(modal.getIntent().getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI)));
    }

    @Test
    public void theMoreScreenListsTheModulesAndOpensTheOneTapped() throws Exception {
        FragmentActivity shell = mApp.open(ModuleUri.performActionView().forPerson(mApp.me.getLocalId()).on("more").build());
        MoreViewFragment more = HomeApp.screen(shell, MoreViewFragment.class);
        List<String> titles = Arrays.asList(mApp.application.getString(R.string.module_title_achievements),
                mApp.application.getString(R.string.module_title_insurance), mApp.application.getString(R.string.module_title_journal),
                mApp.application.getString(R.string.module_title_contacts), mApp.application.getString(R.string.module_title_calendar),
                mApp.application.getString(R.string.module_title_todos), mApp.application.getString(R.string.module_title_notes),
                mApp.application.getString(R.string.module_title_photosfiles));
        // containsAll ignores order and extra entries; the failure message lists every text the
        // screen showed.
        assertTrue("More shows " + HomeApp.texts(more.getView()),
                SignInTest.waitFor(() -> HomeApp.texts(more.getView()).containsAll(titles)));

        TextView achievements = HomeApp.withText(more.getView(), mApp.application.getString(R.string.module_title_achievements));
        ((View) achievements.getParent()).performClick();

        // followStartedScreen builds the activity the tap started, which must differ from the
        // shell.
        FragmentActivity modal = mApp.followStartedScreen(shell);
        assertNotSame("the module opens as a modal screen", shell, modal);
        AchievementsViewFragment opened = HomeApp.screen(modal, AchievementsViewFragment.class);
        assertNotNull(opened);
        assertEquals(mApp.me.getLocalId(), ModuleUri.getPersonId(opened.getUri()));
        // The opened module's URI records More as the screen it came from.
        assertEquals("More", ModuleUri.getSource(opened.getUri()));
    }
}
