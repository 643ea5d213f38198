package com.evvinex.caredroid.careapp.ui.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;
import com.walmart.caredroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The home of the person the user cares for, opened by the app's launch link: it shows the
 * person's dashboard and profile tabs, starts on the dashboard (whose cards name the person), and
 * the profile tab shows the person.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeTest {

    private StubServer mServer;
    private HomeApp mApp;

    @Before
    public void signUp() throws Exception {
        mServer = StubServer.start(0);
        mApp = new HomeApp(mServer).signUp("home.user@example.com", "Grandma");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theLaunchLinkOpensThePersonsHomeOnTheDashboardAndItsProfileTabShowsThePerson() throws Exception {
        mApp.shell.navigateToUri(HomeResolver.LAUNCH_URI);
        HomeFragment home = HomeApp.screen(mApp.shell, HomeFragment.class);
        assertEquals(mApp.me.getLocalId(), ModuleUri.getPersonId(home.getUri()));
        String dashboardTab = mApp.application.getString(R.string.module_title_dashboard);
        String profileTab = mApp.application.getString(R.string.module_title_profile);
        assertTrue("home shows " + HomeApp.texts(home.getView()), SignInTest.waitFor(() ->
                HomeApp.texts(home.getView()).contains(dashboardTab) && HomeApp.texts(home.getView()).contains(profileTab)
                        && currentPage(home) == home.mHomeTabsProvider.mPositionDashboard));
        DashboardFragment dashboard = HomeApp.screen(mApp.shell, DashboardFragment.class);
        assertTrue(dashboard.getView().isShown());
        // The cards speak of the person by name, with no format placeholder left in their texts.
        String conditionsBody = mApp.application.getString(R.string.card_condition_body_someone_else, "Grandma");
        assertTrue(conditionsBody, conditionsBody.contains("Grandma"));
        assertTrue("the dashboard shows " + HomeApp.texts(dashboard.getView()),
                SignInTest.waitFor(() -> HomeApp.texts(dashboard.getView()).contains(conditionsBody)));
        for (String shown : HomeApp.texts(dashboard.getView())) {
            assertFalse(shown, shown.contains("%1$s"));
        }

        ((View) HomeApp.withText(home.getView(), profileTab).getParent()).performClick();
        ProfileFragment profile = HomeApp.screen(mApp.shell, ProfileFragment.class);
        assertTrue("the profile tab shows " + HomeApp.texts(profile.getView()), SignInTest.waitFor(() ->
                drawFrame(home) && currentPage(home) == home.mHomeTabsProvider.mPositionProfile && HomeApp.texts(profile.getView()).contains("Grandma")));
    }

    /** Android draws a frame each vsync, which moves the pager's page animation on; Robolectric draws none. */
    private static boolean drawFrame(HomeFragment home) {
        View root = home.requireActivity().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static int currentPage(HomeFragment home) {
        return home.getTabsContainerFragment().mContainer.getCurrentPage();
    }
}
