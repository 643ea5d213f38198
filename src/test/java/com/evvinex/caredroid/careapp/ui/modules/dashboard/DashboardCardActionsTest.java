/*
 * Checks what dashboard cards do when tapped, through HomeApp, a helper that signs a user up
 * against a StubServer and opens screens in MainShellActivity. Cards are found by their headline
 * text with DashboardCards.withHeadline and pressed with tapPrimary or tapSecondary, and each
 * outcome is polled with SignInTest.waitFor. One test fixes Joda's clock with DateTimeUtils and
 * puts the system clock back in a finally block, because that clock is shared across the test
 * process.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.StreaksSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Streak;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.DashboardCards;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * What the dashboard's cards do when tapped: a module promoter card opens its module for the
 * person, and leaves once the person uses that module; "Not now" takes a card off the dashboard,
 * and it stays off when the dashboard is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DashboardCardActionsTest {

    private StubServer mServer;
    /**
     * Made in signUp before each test; it also holds the signed-up person as me and the shell
     * activity as shell.
     */
    private HomeApp mApp;

    @Before
    public void signUp() throws Exception {
        mServer = StubServer.start(0);
        // Grandma is the name that the recover streak headline is formatted with below.
        mApp = new HomeApp(mServer).signUp("cards.user@example.com", "Grandma");
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void theJournalPromoterCardOpensThePersonsJournalAndLeavesOnceAnEntryIsWritten() throws Exception {
        DashboardFragment dashboard = openDashboard();
        // Cards are matched by their resource text, so the headline is read through the same
        // string resource the card uses.
        String headline = mApp.application.getString(R.string.card_first_use_promotion_journal_headline);
        assertTrue("the journal promoter card shows", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) != null));

        DashboardCards.tapPrimary(DashboardCards.withHeadline(dashboard, headline));

        // followStartedScreen builds the activity the shell started; assertNotSame proves a new
        // screen opened instead of the shell itself.
        FragmentActivity modal = mApp.followStartedScreen(mApp.shell);
        assertNotSame("the journal opens as a modal screen", mApp.shell, modal);
        JournalsFragment journal = HomeApp.screen(modal, JournalsFragment.class);
        // The journal's URI must name the signed-up person.
        assertEquals(mApp.me.getLocalId(), ModuleUri.getPersonId(journal.getUri()));

        // The person writes a first entry there: the card leaves the dashboard.
        modal.findViewById(R.id.journal_sticky_view_action_add).performClick();
        JournalEditFragment edit = HomeApp.screen(mApp.followStartedScreen(modal), JournalEditFragment.class);
        // mDraft is set once the edit screen has loaded, so typing waits for it.
        assertTrue("the new entry is ready", SignInTest.waitFor(() -> edit.mDraft != null));
        edit.mEditView.setText("Slept well");
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        assertTrue("the journal promoter card goes", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) == null));
        // This check runs right after the wait with no wait of its own, so the referral card must
        // still be present once the journal card is gone.
        assertNotNull("the other cards stay", DashboardCards.withHeadline(dashboard, mApp.application.getString(R.string.card_referral_program_headline)));
    }

    @Test
    public void notNowTakesTheReferralCardOffTheDashboardForGood() throws Exception {
        DashboardFragment dashboard = openDashboard();
        String headline = mApp.application.getString(R.string.card_referral_program_headline);
        assertTrue("the referral card shows", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) != null));
        String journalHeadline = mApp.application.getString(R.string.card_first_use_promotion_journal_headline);

        // The secondary action is the card's Not now.
        DashboardCards.tapSecondary(DashboardCards.withHeadline(dashboard, headline));

        assertTrue("the referral card goes", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) == null));
        assertTrue("the other cards stay", DashboardCards.withHeadline(dashboard, journalHeadline) != null);

        // The app opened again on the person's home, as a link or notification opens it.
        Intent home = MainShellActivity.createOpenMainIntent(mApp.application);
        home.setData(ModuleUri.performActionView().forPerson(mApp.me.getLocalId()).on("home").build());
        // A new MainShellActivity is built, so the dashboard is recreated instead of reusing the
        // old fragment.
        FragmentActivity shell = Robolectric.buildActivity(MainShellActivity.class, home).setup().get();
        DashboardFragment again = HomeApp.screen(shell, DashboardFragment.class);
        // Waiting for the journal card first makes sure the cards have loaded before the referral
        // card is checked absent; otherwise assertNull could pass on a dashboard that is still
        // empty.
        assertTrue("the dashboard shows its cards again", SignInTest.waitFor(() -> DashboardCards.withHeadline(again, journalHeadline) != null));
        assertNull(DashboardCards.withHeadline(again, headline));
    }

    @Test
    public void aRecoverStreakCardDismissedYesterdayShowsAgainTheNextDayWithTheAppStillOpen() throws Exception {
        // Grandma takes a medication with a reminder, and her streak ended yesterday.
        MedicationReminder reminder = MedicationReminder.create();
        reminder.mRRule = "FREQ=DAILY";
        reminder.mRemindAt = "08:00";
        // A daily reminder at 08:00 is attached, so the person has a scheduled medication.
        Medication medication = Medication.createSimpleMedication(mApp.me, "Lisinopril");
        medication.getReminders().add(reminder);
        Content.get().getBaseDao(Medication.class).create(medication);
        // now is taken once and later fixed as the clock, so now.minusDays(1) is exactly one day
        // before what the app reads as the current time.
        DateTime now = DateTime.now();
        Streak streak = new Streak();
        streak.setPersonLocalId(mApp.me.getLocalId());
        streak.setType(Streak.TYPE_ADHERENCE);
        streak.setCurrentEndAt(now.minusDays(1).toString(ISODateTimeFormat.dateTimeNoMillis()));
        // The default zone id is stored with the end time, so both are read in the zone the clock
        // uses.
        streak.setCurrentEndAtTimeZone(TimeZone.getDefault().getID());
        Content.get().getBaseDao(Streak.class).create(streak);
        // From here on, Joda's clock returns this fixed instant until the finally block restores
        // the system clock.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        try {
            Intent home = MainShellActivity.createOpenMainIntent(mApp.application);
            home.setData(ModuleUri.performActionView().forPerson(mApp.me.getLocalId()).on("home").build());
            DashboardFragment dashboard = HomeApp.screen(Robolectric.buildActivity(MainShellActivity.class, home).setup().get(), DashboardFragment.class);
            String headline = mApp.application.getString(R.string.card_recover_adherence_streak_headline_someone_else, "Grandma");
            assertTrue("the recover card shows", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) != null));
            // Not now dismisses the card for the current day only; the test shows it again once
            // the date moves on.
            DashboardCards.tapSecondary(DashboardCards.withHeadline(dashboard, headline));
            assertTrue("the recover card goes", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) == null));

            // The next day, the app still open, the streaks sync brings her new streak, ended the day before.
            DateTimeUtils.setCurrentMillisFixed(now.plusDays(1).getMillis());
            // The new end is the original now, which is one day before the moved clock; this gives
            // the same one-day gap as on the first day.
            streak.setCurrentEndAt(now.toString(ISODateTimeFormat.dateTimeNoMillis()));
            Content.get().getBaseDao(Streak.class).update(streak);
            // The event that the streaks sync posts when it finishes is posted here by hand, with
            // no sync run; the open dashboard must react to it without being reopened.
            EventProvider.BUS.post(new StreaksSyncEvent.FinishStreaksSyncEvent(mApp.me.getLocalId()));

            assertTrue("the recover card shows again", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) != null));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void aTrackerReminderCardLeftOnItsEditScreenWithoutSavingCanStillBeDismissed() throws Exception {
        // Stores a daily tracker reminder at 08:00 for the person, which gives the dashboard a
        // reminder card.
        DashboardCardsTest.storeDailyA1cReminder(mApp.me.getLocalId(), "08:00");
        Intent home = MainShellActivity.createOpenMainIntent(mApp.application);
        home.setData(ModuleUri.performActionView().forPerson(mApp.me.getLocalId()).on("home").build());
        ActivityController<MainShellActivity> shell = Robolectric.buildActivity(MainShellActivity.class, home).setup();
        DashboardFragment dashboard = HomeApp.screen(shell.get(), DashboardFragment.class);
        // The card's headline is the reminder time in 12 or 24 hour form, following the device
        // setting, so it is built the same way here.
        String headline = DateUtils.get12or24Hr(mApp.application, DateUtils.parseTime("08:00"));
        assertTrue("the reminder card shows", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) != null));

        // Add data opens the edit screen over the dashboard; the user goes back from it without saving.
        DashboardCards.tapPrimary(DashboardCards.withHeadline(dashboard, headline));
        // The shell is paused by hand while the modal covers it and resumed after the modal
        // finishes, so the dashboard goes through the same lifecycle as in use.
        shell.pause();
        FragmentActivity modal = mApp.followStartedScreen(shell.get());
        HomeApp.screen(modal, TrackingEditFragment.class);
        // Going back leaves the edit screen without saving.
        modal.onBackPressed();
        assertTrue("the edit screen closes", SignInTest.waitFor(modal::isFinishing));
        shell.resume();

        // After that round trip, the card must still respond to Not now.
        DashboardCards.tapSecondary(DashboardCards.withHeadline(dashboard, headline));
        assertTrue("not now takes the card off", SignInTest.waitFor(() -> DashboardCards.withHeadline(dashboard, headline) == null));
    }

    /**
     * Opens the person's home in the shell that mApp keeps and returns its DashboardFragment; the
     * cards may not be loaded yet, so callers wait for them.
     */
    private DashboardFragment openDashboard() throws Exception {
        mApp.open(ModuleUri.performActionView().forPerson(mApp.me.getLocalId()).on("home").build());
        return HomeApp.screen(mApp.shell, DashboardFragment.class);
    }
}
