/*
 * Robolectric tests for the adherence module: before each test a stub server starts, the app's
 * domain points at it and Amy is signed in with her rows stored; the server stops after. Each test
 * seeds a medication, a daily reminder and today's dose through the database with storeTodaysDose,
 * opens the main shell, asks it for the adherence module URI and follows any activity it starts,
 * then works on views of AdherenceFragment and AdherenceDayFragment reached with find. Since UI
 * and database updates come asynchronously, checks go through waitFor, which steps the main looper
 * until a supplier yields non-null or five seconds pass.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.StreaksSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Streak;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Adherence from the main shell: the adherence module lists today's doses (the synced adherence
 * events of the person's reminders); checking a dose marks it taken, its skip button marks it
 * skipped, in the app's database (for the adherence sync to send); the streak card over the
 * schedule shows the current and best streaks; tapping a date in the month leaves its week shown
 * above the pane.
 */
@RunWith(RobolectricTestRunner.class)
public class AdherenceTest {

    /**
     * Started in signInAmy and stopped in stopServer, so each test has its own server.
     */
    private StubServer mServer;
    private Application mApplication;
    private Person mAmy;
    /**
     * The activity showing the adherence module; set only by todaysFirstDose, so tests read it
     * after calling that.
     */
    private FragmentActivity mShown;

    @Before
    public void signInAmy() throws Exception {
        mServer = StubServer.start(0);
        // The domain is set to the server's base URL before sign-in and before any activity is
        // built.
        SettingsController.getInstance().setDomain(mServer.baseUrl());
        mApplication = RuntimeEnvironment.getApplication();
        // The session goes both into SessionController and, serialized, into an account of the
        // app's account type, so in-memory and stored sign-in state agree.
        Session session = new Session("amy@example.com", "p-amy", "c-amy", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(mApplication).addAccountExplicitly(
                new Account(session.getEmail(), mApplication.getString(R.string.cz_authority_account)), null, userData);
        // Amy's own Contact carries her name and is marked as the contact for her person id;
        // Dossier, Settings and CareGiverSettings rows use their create factories keyed by her
        // local id.
        mAmy = new Person("p-amy", true);
        Content.get().getBaseDao(Person.class).create(mAmy);
        Contact self = new Contact(mAmy.getLocalId());
        self.mName = "Amy";
        self.mContactForPersonId = "p-amy";
        self.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(self);
        Content.get().getBaseDao(Dossier.class).create(Dossier.create(mAmy.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(Settings.create(mAmy.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(mAmy.getLocalId()));
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void checkingADoseMarksItTaken() throws Exception {
        View row = todaysFirstDose();
        // The 08:00 reminder shows as "8:00 AM", so this also checks the row formats the dose time
        // in a 12-hour clock.
        assertEquals(Arrays.asList("8:00 AM", "Lisinopril"), Arrays.asList(
                ((TextView) row.findViewById(R.id.list_item_adherence_event_time)).getText().toString(),
                ((TextView) row.findViewById(R.id.adherence_med_name)).getText().toString()));

        row.findViewById(R.id.adherence_med_checkbox).performClick();

        // The write happens after the click, so statusOfDose returns null until the stored status
        // is "taken"; on timeout waitFor returns null and assertEquals fails with it.
        assertEquals("taken", waitFor(() -> statusOfDose("taken")));
    }

    @Test
    public void skippingADoseMarksItSkipped() throws Exception {
        View row = todaysFirstDose();

        row.findViewById(R.id.adherence_med_skip).performClick();

        assertEquals("skipped", waitFor(() -> statusOfDose("skipped")));
    }

    @Test
    public void theStreakCardShowsTheCurrentAndBestStreaks() throws Exception {
        // Amy's adherence streak as the streaks sync stores it: 3 days running (until tomorrow), best 5.
        storeAmysStreak(3, 5);
        // Called for its side effect of opening the module and setting mShown; the returned row is
        // not needed here.
        todaysFirstDose();
        AdherenceFragment adherence = find(mShown.getSupportFragmentManager(), AdherenceFragment.class);

        // The value view may exist before the streak loads, so the wait requires non-empty text
        // too.
        TextView active = waitFor(() -> {
            TextView value = adherence.mStreakCardContainer.findViewById(R.id.view_streak_stats_active_value);
            return value != null && value.getText().length() > 0 ? value : null;
        });
        assertNotNull("the streak card shows", active);
        assertEquals("3", active.getText().toString());
        assertEquals("5", ((TextView) adherence.mStreakCardContainer.findViewById(R.id.view_streak_stats_best_value)).getText().toString());
    }

    @Test
    public void theStreakCardShowsNoActiveBarForAnEndedStreakAndNoRefreshWithNothingToSync() throws Exception {
        // A current streak of 0 is the ended case, with a best of 4 still stored.
        storeAmysStreak(0, 4);
        todaysFirstDose();
        AdherenceFragment adherence = find(mShown.getSupportFragmentManager(), AdherenceFragment.class);

        // The bar and the refresh button must both be GONE in the same poll for the supplier to
        // return non-null.
        assertNotNull("the active bar and the refresh button hide", waitFor(() -> {
            View bar = adherence.mStreakCardContainer.findViewById(R.id.view_streak_stats_active_progress_bar);
            View refresh = adherence.mStreakCardContainer.findViewById(R.id.view_streak_stats_refresh);
            return bar != null && bar.getVisibility() == View.GONE && refresh.getVisibility() == View.GONE ? bar : null;
        }));
    }

    @Test
    public void theStreakCardShowsOnceAStreakArrivesAfterItWasDismissed() throws Exception {
        // No streak row is stored before the module opens.
        todaysFirstDose();
        AdherenceFragment adherence = find(mShown.getSupportFragmentManager(), AdherenceFragment.class);
        // No streak yet: the card is dismissed.
        assertNotNull(waitFor(() -> adherence.mStreakCardContainer.getVisibility() == View.GONE ? adherence : null));

        // The streaks sync then stores Amy's streak, 2 days running, best 4, and tells it has finished.
        storeAmysStreak(2, 4);
        // The finish event is posted with Amy's local id only after her streak row is stored, so
        // whatever reacts to it finds the new row.
        EventProvider.BUS.post(new StreaksSyncEvent.FinishStreaksSyncEvent(mAmy.getLocalId()));

        // Waiting for exactly "2" keeps an empty or earlier value from satisfying the check.
        TextView active = waitFor(() -> {
            TextView value = adherence.mStreakCardContainer.findViewById(R.id.view_streak_stats_active_value);
            return value != null && "2".contentEquals(value.getText()) ? value : null;
        });
        assertNotNull("the card gets the streak", active);
        assertEquals("the card shows again", View.VISIBLE, adherence.mStreakCardContainer.getVisibility());
    }

    /** Amy's adherence streak as the streaks sync stores it, running until tomorrow. */
    private void storeAmysStreak(int current, int best) throws Exception {
        // Person id, local id and adherence type are all set, as the stored streak must belong to
        // Amy.
        Streak streak = new Streak();
        streak.setPersonLocalId(mAmy.getLocalId());
        streak.setPersonId("p-amy");
        streak.setType(Streak.TYPE_ADHERENCE);
        streak.setCurrent(current);
        streak.setBest(best);
        // The end is now plus one day in Joda's default zone, written as ISO date-time with offset
        // and without millis, with the JDK zone id stored beside it.
        streak.setCurrentEndAt(DateTime.now().plusDays(1).toString(ISODateTimeFormat.dateTimeNoMillis()));
        streak.setCurrentEndAtTimeZone(TimeZone.getDefault().getID());
        Content.get().getBaseDao(Streak.class).create(streak);
    }

    @Test
    public void tappingADateLeavesItsWeekAboveTheDaysDoses() throws Exception {
        todaysFirstDose();
        AdherenceFragment adherence = find(mShown.getSupportFragmentManager(), AdherenceFragment.class);
        // The pane is read from the fragment once, after todaysFirstDose has opened the module.
        OverlappingPaneLayout pane = adherence.mOverlappingPaneLayout;
        // The schedule opens the pane over the month (no frames are drawn here: the slide is stepped)
        assertNotNull(waitFor(() -> { pane.computeScroll(); return pane.isFullyOpen() ? pane : null; }));
        // The weekday buttons are keyed by days since the first button's date, so the selected
        // date's key is its distance from it: if the first button is three days earlier, the key
        // is 3.
        AdherenceCalendarView calendar = adherence.mAdherenceCalendarPagerAdapter.mCurrentAdherenceCalendar.mAdherenceCalendar;
        calendar.mWeekdayButtonMap.get(DateUtils.getNumberOfDaysBetween(calendar.mFirstButtonDate, calendar.getSelectedDate())).performClick();

        // The intermediate offset is read right after the click and is the resting top the pane
        // must reach.
        int week = calendar.getIntermediateOffset();
        assertNotNull("the pane rests below the tapped date's week",
                waitFor(() -> { pane.computeScroll(); return pane.currentTopOffset() == week ? pane : null; }));
        // Only the one dose stored by storeTodaysDose is listed for the day.
        assertEquals(1, adherence.mWeekDayFragmentPagerAdapter.mCurrentFragment.mListView.getAdapter().getCount());
    }

    /**
     * Amy's medication with a daily 08:00 reminder, and today's 08:00 dose as the adherence sync
     * stores it (the event and its data point, not yet taken); opens the adherence module from the
     * shell and returns the row of that dose in today's list.
     */
    private View todaysFirstDose() throws Exception {
        // "unknown" is the status of a dose not yet taken or skipped.
        storeTodaysDose(mAmy, "unknown");

        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class).setup().get();
        // Waits until currentPersonLiveData holds a value before asking for the module, so the
        // shell has a current person.
        assertNotNull(waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue()));
        // ask returns either the shell or the activity the shell started; it is kept in mShown for
        // later lookups.
        FragmentActivity shown = mShown = ask(shell, ModuleUri.performActionView().forPerson(mAmy.getLocalId()).on("adherence").build());
        // Waits until the day fragment exists, has a view and an adapter with at least one row.
        AdherenceDayFragment day = waitFor(() -> {
            AdherenceDayFragment f = find(shown.getSupportFragmentManager(), AdherenceDayFragment.class);
            return f != null && f.getView() != null && f.mListView.getAdapter() != null && f.mListView.getAdapter().getCount() > 0 ? f : null;
        });
        assertNotNull("today's doses are listed", day);
        // Builds the first row's view from the adapter with a null convertView rather than taking
        // an on-screen child, so clicks work through whatever listeners the adapter binds.
        return day.mListView.getAdapter().getView(0, null, day.mListView);
    }

    /**
     * That person's medication Lisinopril with a daily 08:00 reminder, and today's 08:00 dose in that
     * status as the adherence sync stores it (the event and its data point), in the person's time zone.
     */
    public static void storeTodaysDose(Person person, String status) throws Exception {
        // Takes the first Settings row for the person and sets its zone to the JDK default, so the
        // 08:00 dose is read in the zone the test runs in; without a Settings row get(0) fails.
        Settings settings = Content.get().getBaseDao(Settings.class).queryForEq("person_local_id", person.getLocalId()).get(0);
        settings.mTimeZone = TimeZone.getDefault().getID();
        Content.get().getBaseDao(Settings.class).update(settings);
        // The reminder is added to the medication before it is created; the fixed ids let the data
        // point link to "m-1".
        MedicationReminder reminder = MedicationReminder.create();
        reminder.setId("r-1");
        reminder.mPersonId = person.getId();
        reminder.mRRule = "FREQ=DAILY";
        reminder.mRemindAt = "08:00";
        Medication medication = Medication.createSimpleMedication(person, "Lisinopril");
        medication.setId("m-1");
        medication.getReminders().add(reminder);
        Content.get().getBaseDao(Medication.class).create(medication);
        // Today's 08:00 in Joda's default zone, converted to UTC: in a zone five hours behind UTC
        // it becomes 13:00:00Z, written without millis.
        String at8 = DateTime.now().withTime(8, 0, 0, 0).toDateTime(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
        AdherenceDataPoint dose = new AdherenceDataPoint(person.getLocalId());
        // statusOfDose looks this row up by the id "dp-1".
        dose.setId("dp-1");
        dose.mTimeStamp = at8;
        dose.mStatus = status;
        dose.mMedicationName = "Lisinopril";
        dose.mLinks = new AdherenceDataPoint.MedicationLink();
        dose.mLinks.mMedicationId = "m-1";
        Content.get().getBaseDao(AdherenceDataPoint.class).create(dose);
        // The event has the same timestamp as the data point and lists "dp-1" in a mutable
        // ArrayList rather than the fixed-size list Arrays.asList returns.
        AdherenceEvent event = new AdherenceEvent();
        event.setId("e-1");
        event.mPersonLocalId = person.getLocalId();
        event.mTimestamp = at8;
        event.mTimeZone = TimeZone.getDefault().getID();
        event.mLinks = new AdherenceEvent.AdherenceDataPointsLinks();
        event.mLinks.mAdherenceDataPoints = new ArrayList<>(Arrays.asList("dp-1"));
        Content.get().getBaseDao(AdherenceEvent.class).create(event);
    }

    /** The stored status of the dose once it is the expected one, else null. */
    private static String statusOfDose(String expected) {
        try {
            // Wrapped in RuntimeException because a Supplier cannot throw checked exceptions; a
            // missing row fails on get(0).
            String status = Content.get().getBaseDao(AdherenceDataPoint.class).queryForEq("id", "dp-1").get(0).mStatus;
            return expected.equals(status) ? status : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds and sets up the activity class named by the intent's component; the intent must name
     * an explicit component, and the cast fails unless that class is a FragmentActivity.
     */
    @SuppressWarnings("unchecked")
    private static FragmentActivity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Asks the shell to act on the URI and idles the looper; when the shell started another
     * activity, Robolectric only records the intent, so that activity is built here from it,
     * otherwise the shell itself is returned.
     */
    private FragmentActivity ask(MainShellActivity shell, android.net.Uri uri) throws Exception {
        shell.onModuleActionAsked(uri);
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = shell;
        // getNextStartedActivity removes the intent it returns, so it is consumed here.
        Intent next = shadowOf(mApplication).getNextStartedActivity();
        if (next != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        return (FragmentActivity) activity;
    }

    /**
     * Each pass advances 50 ms of main-looper time, then checks; it returns the first non-null
     * result, or the last result, null, once five seconds of wall-clock time are past, with a 20
     * ms real sleep between passes.
     */
    static <T> T waitFor(Supplier<T> value) throws Exception {
        long end = System.currentTimeMillis() + 5_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            if (result != null || System.currentTimeMillis() > end) return result;
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first over each fragment and then its child fragments, returning the first instance of
     * the type in that order, or null when none matches.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
