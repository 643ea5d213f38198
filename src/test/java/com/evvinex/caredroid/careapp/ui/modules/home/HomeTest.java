/*
 * Robolectric tests of the home screen and the screens it opens, each starting from a fresh stub
 * server and a user signed up through HomeApp with one beloved. Tests find screens by their
 * fragment class, drive them through fields and views, and move between activities by hand. A
 * modal screen that finishes hands its result to the shell through the shadow's receiveResult, and
 * followStartedScreen then launches the next intent that was started. Every test runs on a 360 by
 * 2000 dp screen, the size at which the visibility checks and taps below are made.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.PushNotificationController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.InviteBaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.InviteBelovedActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedFragment;
import com.evvinex.caredroid.careapp.ui.invitation.InviteBelovedSomeoneFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.evvinex.EvviNexFragment;
import com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsMainFragment;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundsFragment;
import com.evvinex.caredroid.careapp.ui.modules.profile.ProfileFragment;
import com.walmart.caredroid.R;

import java.util.ArrayList;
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
 * The home of the person the user cares for, which the main shell opens at its start (after the
 * sign-up, and when the app is started again): it shows the person's dashboard and profile tabs,
 * starts on the dashboard (whose cards name the person), and the profile tab shows the person; a tap
 * on its wallet (the card scanner while there is no ID card), sharing, vaccines or surgeries row
 * opens that screen. From the home the user reaches the person menu and its "add" entry (someone
 * else, or "Myself"), the settings' notification sounds, the community and, from its toolbar, the
 * notification list; a stack of push notifications opens the notification list over it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeTest {

    /**
     * A fresh server for each test, stopped after it.
     */
    private StubServer mServer;
    private HomeApp mApp;

    @Before
    public void signUp() throws Exception {
        mServer = StubServer.start(0);
        // Each test starts signed up, with one beloved and the shell settled on that person.
        mApp = new HomeApp(mServer).signUp("home.user@example.com", "Grandma");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void afterTheSignUpTheShellOpensThePersonsHomeOnTheDashboardAndItsProfileTabShowsThePerson() throws Exception {
        HomeFragment home = HomeApp.screen(mApp.shell, HomeFragment.class);
        // The home's URI must carry the beloved's local id, not that of the user's own person.
        assertEquals(mApp.me.getLocalId(), ModuleUri.getPersonId(home.getUri()));
        String dashboardTab = mApp.application.getString(R.string.module_title_dashboard);
        String profileTab = mApp.application.getString(R.string.module_title_profile);
        // Both tab titles must show and the pager must be on the dashboard page; the message lists
        // every shown text to help when it fails.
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
            // %1$s is the first positional argument in Java's format syntax.
            assertFalse(shown, shown.contains("%1$s"));
        }

        ((View) HomeApp.withText(home.getView(), profileTab).getParent()).performClick();
        ProfileFragment profile = HomeApp.screen(mApp.shell, ProfileFragment.class);
        // drawFrame runs on every poll so the pager's change of page keeps moving; it always
        // returns true, so it only adds its side effect to the condition.
        assertTrue("the profile tab shows " + HomeApp.texts(profile.getView()), SignInTest.waitFor(() ->
                drawFrame(home) && currentPage(home) == home.mHomeTabsProvider.mPositionProfile && HomeApp.texts(profile.getView()).contains("Grandma")));
    }

    @Test
    public void aTapOnTheProfileTabsWalletSharingVaccinesAndSurgeriesRowsOpensEach() throws Exception {
        HomeFragment home = HomeApp.screen(mApp.shell, HomeFragment.class);
        String profileTab = mApp.application.getString(R.string.module_title_profile);
        // The tab title may not be laid out yet, so it is polled before the click.
        assertTrue(SignInTest.waitFor(() -> HomeApp.withText(home.getView(), profileTab) != null));
        ((View) HomeApp.withText(home.getView(), profileTab).getParent()).performClick();
        View profile = HomeApp.screen(mApp.shell, ProfileFragment.class).getView();
        assertTrue(SignInTest.waitFor(() -> drawFrame(home) && currentPage(home) == home.mHomeTabsProvider.mPositionProfile));

        // The wallet row can start the card scanner, so the camera is granted first; the queue is
        // cleared so that each row's intent is the next one read.
        shadowOf(mApp.application).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(mApp.application).clearNextStartedActivities();
        List<String> opened = new ArrayList<>();
        for (int row : new int[] {R.id.module_home_profile_viewer_dossier_wallet_card_root, R.id.module_home_profile_viewer_profile_sharing,
                R.id.module_home_profile_viewer_vaccines, R.id.module_home_profile_viewer_surgery}) {
            // tap sends real touch events through the profile's root rather than calling
            // performClick, so the row must be reachable at its centre.
            HomeApp.tap(profile, profile.findViewById(row));
            Intent[] next = new Intent[1];
            // opened.size() names the row by its position, for example 0 for the wallet.
            assertTrue("row " + opened.size() + " opens a screen", SignInTest.waitFor(() -> (next[0] = shadowOf(mApp.application).getNextStartedActivity()) != null));
            Uri uri = next[0].getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI);
            // Records the short class name, the entity name and the type query parameter, so the
            // vaccines row yields ModalActivity medical_procedures Vaccination, and a missing type
            // shows as null.
            opened.add(next[0].getComponent().getClassName().replaceAll(".*\\.", "") + " " + ModuleUri.getEntityName(uri) + " " + uri.getQueryParameter("type"));
            // The user goes back from that screen.
            shadowOf(mApp.shell).receiveResult(next[0], Activity.RESULT_CANCELED, null);
        }
        // The order matters: the rows are tapped in the order of the array above.
        assertEquals(Arrays.asList("CardCaptureActivity home null", "ModalActivity share_with null",
                "ModalActivity medical_procedures Vaccination", "ModalActivity medical_procedures Surgery"), opened);
    }

    @Test
    public void aSignedInUserStartingTheAppAgainLandsOnHome() throws Exception {
        // Finishing the shell and draining the queue leaves no screen running, while the stored
        // data and the account stay.
        mApp.shell.finish();
        while (shadowOf(mApp.application).getNextStartedActivity() != null) { }
        // Starts the package's launcher activity, the way the launcher does.
        Activity landing = HomeApp.launch(mApp.application.getPackageManager().getLaunchIntentForPackage(mApp.application.getPackageName()));
        // The landing screen forwards to the shell, which followStartedScreen then launches.
        FragmentActivity shell = mApp.followStartedScreen((FragmentActivity) landing);
        assertTrue(shell instanceof MainShellActivity);
        HomeFragment home = HomeApp.screen(shell, HomeFragment.class);
        // The restarted shell settles on the same beloved as before.
        assertEquals(mApp.me.getLocalId(), ModuleUri.getPersonId(home.getUri()));
    }

    @Test
    public void thePersonMenusAddEntryOpensTheInvitationOfANewPerson() throws Exception {
        FragmentActivity menu = personMenu();
        HomeApp.screen(menu, EvviNexFragment.class).mAddProfileBtn.performClick();
        // The menu finishes with a result, which returnToShell passes to the shell, and the shell
        // then starts the invitation.
        FragmentActivity invite = returnToShell(menu);
        assertTrue("the invitation opens: " + invite, invite instanceof InviteBelovedActivity);
        // This button leads on to the name form for someone else.
        HomeApp.screen(invite, InviteBelovedFragment.class).getView().findViewById(R.id.invite_beloved_input_button).performClick();

        // "Someone else", named Bob: Bob is created, and the shell opens his home.
        FragmentActivity someone = mApp.followStartedScreen(invite);
        InviteBelovedSomeoneFragment form = HomeApp.screen(someone, InviteBelovedSomeoneFragment.class);
        form.mNameEdit.setText("Bob");
        form.getView().findViewById(R.id.invite_beloved_someone_get_started_bton).performClick();
        // The form finishes only once the new person has been created.
        assertTrue("Bob is created", SignInTest.waitFor(someone::isFinishing));
        // Results travel by hand, first from the form to the invitation and then from the
        // invitation to the shell, and each one reacts only after it receives its result.
        shadowOf(invite).receiveResult(someone.getIntent(), shadowOf(someone).getResultCode(), shadowOf(someone).getResultIntent());
        assertTrue("the invitation closes", SignInTest.waitFor(invite::isFinishing));
        // 0 is the default when the extra is missing, so a nonzero value means the invitation
        // named the person it created.
        long bob = shadowOf(invite).getResultIntent().getLongExtra(InviteBaseActivity.EXTRA_PERSON_LOCAL_ID, 0);
        assertNotEquals(0, bob);
        shadowOf(mApp.shell).receiveResult(invite.getIntent(), shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        assertTrue("Bob's home opens", SignInTest.waitFor(() -> {
            HomeFragment home = HomeApp.find(mApp.shell.getSupportFragmentManager(), HomeFragment.class);
            return home != null && ModuleUri.getPersonId(home.getUri()) == bob;
        }));
    }

    @Test
    public void myselfWithATypedNameOpensTheUsersOwnHomeWhichStaysAfterASync() throws Exception {
        // The user's own person, looked up by the session's person id before the flow begins.
        Person self = Content.get().getBaseDao(Person.class).queryBuilder().where()
                .eq("id", SessionController.getInstance().getPersonId()).queryForFirst();
        FragmentActivity menu = personMenu();
        HomeApp.screen(menu, EvviNexFragment.class).mAddProfileBtn.performClick();
        FragmentActivity invite = returnToShell(menu);
        View myself = HomeApp.screen(invite, InviteBelovedFragment.class).mSelfCareButtonRoot;
        // Waits until the option is shown before clicking it.
        assertTrue("Myself is offered", SignInTest.waitFor(myself::isShown));
        myself.performClick();

        // The name screen asks the user's own name: Sam.
        FragmentActivity named = mApp.followStartedScreen(invite);
        InviteBelovedSomeoneFragment form = HomeApp.screen(named, InviteBelovedSomeoneFragment.class);
        form.mNameEdit.setText("Sam");
        form.getView().findViewById(R.id.invite_beloved_someone_get_started_bton).performClick();
        assertTrue(SignInTest.waitFor(named::isFinishing));
        shadowOf(invite).receiveResult(named.getIntent(), shadowOf(named).getResultCode(), shadowOf(named).getResultIntent());
        assertTrue(SignInTest.waitFor(invite::isFinishing));
        shadowOf(mApp.shell).receiveResult(invite.getIntent(), shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        assertTrue("the user's own home opens", SignInTest.waitFor(() -> homeOf(self.getLocalId())));

        // A full sync after the change must not move the home back to the beloved.
        mApp.runSync(SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());
        assertTrue("the user's own home stays", SignInTest.waitFor(() -> homeOf(self.getLocalId())));
        Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder().where().eq("person_local_id", self.getLocalId()).queryForFirst();
        // The typed name ends up as the called-by name of the contact of the user's own person.
        assertEquals("Sam", contact.getCalledBy());
    }

    @Test
    public void theNotificationsItemOfTheHomeToolbarOpensTheList() throws Exception {
        HomeFragment home = HomeApp.screen(mApp.shell, HomeFragment.class);
        // Its visible rect and its drawable show that the item is on the screen and has an icon.
        ImageButton notifications = home.mNotificationIconView.getImageButton();
        assertTrue("the item shows an icon", notifications.getGlobalVisibleRect(new Rect()) && notifications.getDrawable() != null);
        notifications.performClick();
        // The list opens inside the shell itself, not as a modal screen.
        assertNotNull(HomeApp.screen(mApp.shell, NotificationsFragment.class));
    }

    @Test
    public void theSettingsOfThePersonMenuOpenTheNotificationSounds() throws Exception {
        FragmentActivity menu = personMenu();
        HomeApp.screen(menu, EvviNexFragment.class).mSettingsBtn.performClick();
        FragmentActivity settings = returnToShell(menu);
        SettingsMainFragment main = HomeApp.screen(settings, SettingsMainFragment.class);
        // The sounds row is matched by identity with the preference and clicked by its position,
        // as a tap on the list would do.
        ListAdapter rows = main.getListView().getAdapter();
        Preference sounds = main.findPreference("chapter_app_preferences_notifications_sounds");
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == sounds) main.getListView().performItemClick(null, i, rows.getItemId(i));
        }
        // The sounds screen starts as a new activity from the settings.
        assertNotNull(HomeApp.screen(mApp.followStartedScreen(settings), NotificationSoundsFragment.class));
    }

    @Test
    public void theCommunityCardOfTheDashboardOpensTheCommunity() throws Exception {
        HomeApp.screen(mApp.shell, HomeFragment.class);
        DashboardFragment dashboard = HomeApp.screen(mApp.shell, DashboardFragment.class);
        String headline = mApp.application.getString(R.string.card_community_dashboard_headline);
        assertTrue("the dashboard shows " + HomeApp.texts(dashboard.getView()),
                SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) != null));
        DashboardCards.tapPrimary(DashboardCards.withHeadline(dashboard, headline));
        FragmentActivity community = mApp.followStartedScreen(mApp.shell);
        // The community opens as its own activity, not inside the shell.
        assertNotSame("the community opens as a modal screen", mApp.shell, community);
        assertEquals("community", ModuleUri.getEntityName(community.getIntent().getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI)));
        assertNotNull(HomeApp.screen(community, CommunityCategoryViewFragment.class));
    }

    @Test
    public void aStackOfPushNotificationsOpensTheNotificationListOverTheHome() throws Exception {
        mApp.shell.finish();
        while (shadowOf(mApp.application).getNextStartedActivity() != null) { }
        // Builds the intent a tap on the push notification sends, starting from a state with no
        // running shell.
        PendingIntent tap = new PushNotificationController.BuildNotificationTask(null, Content.get(), mApp.application).contentIntent(null);
        // getSavedIntent gives the intent that the pending intent wraps.
        Activity landing = HomeApp.launch(shadowOf(tap).getSavedIntent());
        FragmentActivity shell = mApp.followStartedScreen((FragmentActivity) landing);
        HomeApp.screen(shell, HomeFragment.class);
        // Both the home and the list over it must be in place.
        assertNotNull(HomeApp.screen(shell, NotificationsFragment.class));
    }

    /** The user taps the person's avatar on the home's toolbar: the person menu opens. */
    private FragmentActivity personMenu() throws Exception {
        HomeFragment home = HomeApp.screen(mApp.shell, HomeFragment.class);
        // Waits for the tab title so that the toolbar is built before the tap.
        assertTrue(SignInTest.waitFor(() -> HomeApp.texts(home.getView()).contains(mApp.application.getString(R.string.module_title_dashboard))));
        home.mAppToolbar.getLeftToolbarBtnRoot().performClick();
        // The menu is a separate activity, which followStartedScreen launches.
        return mApp.followStartedScreen(mApp.shell);
    }

    /** The modal screen closes with its result, which the shell receives; returns the screen the shell then starts. */
    private FragmentActivity returnToShell(FragmentActivity modal) throws Exception {
        // Robolectric does not pass results between activities built by hand, so the result is
        // handed over here.
        assertTrue("the screen closes", SignInTest.waitFor(modal::isFinishing));
        shadowOf(mApp.shell).receiveResult(modal.getIntent(), shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        return mApp.followStartedScreen(mApp.shell);
    }

    /** Android draws a frame each vsync, which moves the pager's page animation on; Robolectric draws none. */
    private static boolean drawFrame(HomeFragment home) {
        // Draws the whole window into a bitmap of the same size; a width or height of zero makes
        // createBitmap throw, so the window must be laid out first.
        View root = home.requireActivity().getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /**
     * True only while the shell's home belongs to that person, compared by local id.
     */
    private boolean homeOf(long personLocalId) {
        HomeFragment home = HomeApp.find(mApp.shell.getSupportFragmentManager(), HomeFragment.class);
        return home != null && ModuleUri.getPersonId(home.getUri()) == personLocalId;
    }

    private static int currentPage(HomeFragment home) {
        // The tab container's page index, compared with the provider's dashboard and profile
        // positions.
        return home.getTabsContainerFragment().mContainer.getCurrentPage();
    }
}
