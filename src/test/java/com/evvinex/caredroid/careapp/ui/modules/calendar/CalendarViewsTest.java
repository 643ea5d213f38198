/*
 * Seeds the stub server with two events for a signed-up carer, syncs them to the phone, starts the
 * shell, then drives the calendar's day, month, viewer and edit screens directly through their
 * fragments. Every test opens a calendar screen by module URI through SignedUpCarer and polls with
 * waitFor until the asynchronous loads land before it asserts on the visible texts. It then checks
 * both the phone's database (via stored) and the server's records. Dentist falls on Julian day
 * mTomorrow and Physio on mTomorrow + 1, and the month-view checks key on those numbers. Setup
 * must finish the server records before the first sync, or the phone starts empty.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.find;
import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.textsOf;
import static com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Time;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.DeleteEventDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day.DayFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthByWeekFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthListView;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.SimpleDayPickerFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Grandma's calendar: a dentist visit tomorrow and physio the day after, made on another device,
 * reach the phone with a sync. The day view shows the events of the day the user moves to, the
 * month view puts each on its day and opens a tapped day, and an event deleted from its viewer
 * leaves the phone and, with the next sync, the server. A weekly rule picked in the recurrence
 * picker is saved with a new event and reaches the server; an event edited from its viewer is
 * updated on the phone and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest {

    private SignedUpCarer mCarer;
    /**
     * Julian day of tomorrow in the calendar's own time zone; it is compared with the keys of
     * getEventsByDay and with MonthListView week positions, which are Julian-day based too.
     */
    private int mTomorrow;

    @Before
    public void twoEventsOnTheServer() throws Exception {
        mCarer = new SignedUpCarer("calendar.user@example.com");
        // Midnight today in the JVM's zone, so plusDays(1).withHour(10) is tomorrow at 10:00 and
        // plusDays(2).withHour(15) the day after at 15:00; event() gives each a one-hour span.
        ZonedDateTime today = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS);
        JsonObject dentist = event("Dentist", today.plusDays(1).withHour(10));
        dentist.addProperty("description", "Bring the X-rays");
        // Records go in before syncAndStartShell, so the first sync already brings both events to
        // the phone.
        mCarer.mServer.addRecord(mCarer.mPersonId, "calendar_events", dentist);
        mCarer.mServer.addRecord(mCarer.mPersonId, "calendar_events", event("Physio", today.plusDays(2).withHour(15)));
        mCarer.syncAndStartShell();
        // The user touches the screen (a phone's windows are in touch mode).
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Tomorrow is derived with the same Time and Calendars helpers the calendar code uses, so
        // the day number matches how the month view buckets events.
        Time now = new Time(Calendars.getTimeZone());
        now.set(System.currentTimeMillis());
        mTomorrow = Calendars.getJulianDay(now) + 1;
    }

    @After
    public void stopServer() {
        mCarer.stop();
    }

    @Test
    public void theDayViewShowsTheEventsOfTheDayMovedTo() throws Exception {
        // The test expects the day view to open on today, so the first one-day move lands on
        // tomorrow, the Dentist's day.
        CalendarFragment calendar = openCalendarOn(R.string.calendar_selector_spinner_day);
        DayFragment day = mCarer.await(calendar.requireActivity(), DayFragment.class);

        // The day's events load asynchronously; waiting for the expected title first makes the
        // following negative check meaningful rather than passing on an empty view.
        day.moveBy(1);   // a fling to the next day
        waitFor(() -> textsOf(day.getView()).contains("Dentist"));
        assertFalse(textsOf(day.getView()).contains("Physio"));

        day.moveBy(1);
        waitFor(() -> textsOf(day.getView()).contains("Physio"));
        assertFalse(textsOf(day.getView()).contains("Dentist"));
    }

    @Test
    public void theMonthViewPutsEachEventOnItsDayAndATappedDayOpensInTheDayView() throws Exception {
        CalendarFragment calendar = openCalendarOn(R.string.calendar_selector_spinner_month);
        MonthByWeekFragment month = mCarer.await(calendar.requireActivity(), MonthByWeekFragment.class);
        // Both days must be filled before the exact-list checks, which then also catch an event
        // shown twice or on the wrong day.
        waitFor(() -> titlesOn(month, mTomorrow).contains("Dentist") && titlesOn(month, mTomorrow + 1).contains("Physio"));
        assertEquals(List.of("Dentist"), titlesOn(month, mTomorrow));
        assertEquals(List.of("Physio"), titlesOn(month, mTomorrow + 1));

        // The week row drawn for the day after tomorrow holds Physio on that day.
        int position = MonthListView.getWeekPosition(mTomorrow + 1);
        // weekRow is null when the row is not among the list's attached children; setSelection
        // scrolls that week into view.
        if (weekRow(month, position) == null) month.mListView.setSelection(position);   // near a month's end the user scrolls to it
        // A one-element array lets the waitFor lambda, which may only capture effectively final
        // locals, both find the row and hand it back.
        SimpleDayPickerFragment.WeekView[] row = new SimpleDayPickerFragment.WeekView[1];
        // The row must be attached, have its events, and have an entry for that exact day before
        // the tap means anything.
        waitFor(() -> (row[0] = weekRow(month, position)) != null && row[0].mEvents != null && row[0].mEvents.get(mTomorrow + 1) != null);

        // The user taps that day's cell.
        int dayIndex = mTomorrow + 1 - MonthListView.getFirstJulianDayOfWeek(position);
        // performItemClick carries no coordinates, so the x of the tapped cell is set on the row
        // beforehand: the cell's centre, e.g. dayIndex 3 on a 700-pixel row gives (3.5 × 700) / 7
        // = 350.
        row[0].mLastTouchX = (dayIndex + 0.5f) * row[0].getWidth() / 7f;
        // The adapter position is passed both as the position and as the item id.
        month.mListView.performItemClick(row[0], position, position);

        DayFragment[] day = new DayFragment[1];
        // The day view replaces the month view among the calendar's child fragments; it counts
        // only once its view exists and shows Physio.
        waitFor(() -> (day[0] = find(calendar.getChildFragmentManager(), DayFragment.class)) != null && day[0].getView() != null
                && textsOf(day[0].getView()).contains("Physio"));
        assertFalse(textsOf(day[0].getView()).contains("Dentist"));
    }

    @Test
    public void anEventDeletedFromItsViewerLeavesThePhoneAndTheServer() throws Exception {
        // The phone's copy supplies the local id the viewer URI needs.
        CalendarEvent dentist = stored("Dentist");
        CalendarViewerFragment viewer = mCarer.open(ModuleUri.performActionViewer().modal().forPerson(mCarer.mPerson.getLocalId())
                .on("calendar").withId(dentist.getLocalId()).build(), CalendarViewerFragment.class);
        waitFor(() -> textsOf(viewer.getView()).contains("Dentist"));
        assertTrue("the description shows", textsOf(viewer.getView()).contains("Bring the X-rays"));
        // An alpha of 255 is fully opaque.
        assertEquals("the headline is filled with a colour", 255, ((ColorDrawable) viewer.mHeadlines.getBackground()).getAlpha());

        // Delete first asks for confirmation; the button is clicked only once the dialog fragment
        // holds its event.
        viewer.mToolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        FragmentActivity screen = viewer.requireActivity();
        DeleteEventDialogFragment[] confirm = new DeleteEventDialogFragment[1];
        waitFor(() -> (confirm[0] = find(screen.getSupportFragmentManager(), DeleteEventDialogFragment.class)) != null
                && confirm[0].mCalendarEvent != null);
        ((AlertDialog) confirm[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Either outcome is accepted here, because the phone may keep the row marked deleted until
        // the sync has sent the deletion.
        waitFor(() -> stored("Dentist") == null || stored("Dentist").isDeleted());
        // This sync pushes the deletion to the server; afterwards the row must be gone from the
        // phone entirely.
        mCarer.runTheAppsSyncAdapter();
        List<String> onServer = new ArrayList<>();
        // Titles of all records the server still holds, so the check below proves Physio is kept
        // and nothing else remains.
        for (JsonObject e : mCarer.mServer.records(mCarer.mPersonId, "calendar_events")) onServer.add(e.get("title").getAsString());
        assertEquals(List.of("Physio"), onServer);
        assertTrue("the deleted event is gone from the phone", stored("Dentist") == null);
    }

    @Test
    public void aWeeklyRulePickedInTheRecurrencePickerIsSavedWithTheEventAndReachesTheServer() throws Exception {
        // An add action opens the edit screen on a fresh draft, and nothing is typed until that
        // draft exists.
        CalendarEditFragment edit = mCarer.open(ModuleUri.performActionAdd().forPerson(mCarer.mPerson.getLocalId()).on("calendar").build(),
                CalendarEditFragment.class);
        waitFor(() -> edit.mDraft != null);
        edit.mTitle.setText("Choir");

        edit.mRruleBton.performClick();
        RecurrencePickerDialog[] picker = new RecurrencePickerDialog[1];
        waitFor(() -> (picker[0] = find(edit.requireActivity().getSupportFragmentManager(), RecurrencePickerDialog.class)) != null
                && picker[0].getDialog() != null);
        ((AlertDialog) picker[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // weekly, on the start's weekday
        // The edit screen replaces its repeat label with a summary starting "Weekly on " once the
        // rule is set.
        waitFor(() -> textsOf(edit.getView()).stream().anyMatch(text -> text.startsWith("Weekly on ")));
        assertFalse(textsOf(edit.getView()).contains(mCarer.mApplication.getString(R.string.module_calendar_edit_does_not_repeat)));

        // Save is reached through the app bar's cached menu view, as a tap on the toolbar would.
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        waitFor(() -> stored("Choir") != null);
        // The rule string doubles as the failure message, so a wrong rule shows itself.
        assertTrue(stored("Choir").getRRule(), stored("Choir").getRRule().startsWith("FREQ=WEEKLY"));

        mCarer.runTheAppsSyncAdapter();
        JsonObject onServer = mCarer.mServer.records(mCarer.mPersonId, "calendar_events").stream()
                .filter(e -> "Choir".equals(e.get("title").getAsString())).findFirst().orElse(null);
        assertNotNull("the event reached the server", onServer);
        // The server must hold exactly the rule string saved on the phone.
        assertEquals(stored("Choir").getRRule(), onServer.get("rrule").getAsString());
    }

    @Test
    public void anEventEditedFromItsViewerIsUpdatedOnThePhoneAndTheServer() throws Exception {
        CalendarViewerFragment viewer = mCarer.open(ModuleUri.performActionViewer().modal().forPerson(mCarer.mPerson.getLocalId())
                .on("calendar").withId(stored("Dentist").getLocalId()).build(), CalendarViewerFragment.class);
        waitFor(() -> textsOf(viewer.getView()).contains("Dentist"));

        viewer.mToolbar.getMenu().performIdentifierAction(R.id.menu_edit, 0);
        CalendarEditFragment edit = mCarer.await(viewer.requireActivity(), CalendarEditFragment.class);
        // Typing waits until the draft has loaded the old title, so the new title replaces the
        // loaded one instead of being overwritten by a late load.
        waitFor(() -> edit.mDraft != null && "Dentist".contentEquals(edit.mTitle.getText()));
        edit.mTitle.setText("Dentist, Dr. Rao");
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        waitFor(() -> stored("Dentist, Dr. Rao") != null);
        // No row is still titled Dentist, so the edit changed the existing row rather than adding
        // a copy.
        assertEquals(null, stored("Dentist"));
        mCarer.runTheAppsSyncAdapter();
        List<String> onServer = new ArrayList<>();
        for (JsonObject e : mCarer.mServer.records(mCarer.mPersonId, "calendar_events")) onServer.add(e.get("title").getAsString());
        // A size of two shows the server updated the record instead of adding one; the list is the
        // failure message.
        assertTrue(onServer.toString(), onServer.contains("Dentist, Dr. Rao") && !onServer.contains("Dentist") && onServer.size() == 2);
    }

    /** Grandma's calendar, opened from the shell, switched to that view in its view selector. */
    private CalendarFragment openCalendarOn(int viewName) throws Exception {
        // Opens the calendar module modally for the carer's person through the shell.
        CalendarFragment calendar = mCarer.open(ModuleUri.performActionView().modal().forPerson(mCarer.mPerson.getLocalId()).on("calendar").build(),
                CalendarFragment.class);
        // The selector adapter exists only once the calendar's view is built.
        waitFor(() -> calendar.mSelectorAdapter != null);
        // The view is chosen by its localized label's position in the selector; an unknown label
        // gives index -1.
        calendar.mCalendarViewSelector.setSelection(calendar.mSelectorAdapter.mSelections.indexOf(mCarer.mApplication.getString(viewName)));
        return calendar;
    }

    /**
     * Titles of the events the month view holds for that Julian day, in its order; empty when the
     * day has none.
     */
    private static List<String> titlesOn(MonthByWeekFragment month, int julianDay) {
        List<String> titles = new ArrayList<>();
        List<CalendarEvent> events = month.getEventsByDay().get(julianDay);
        if (events != null) for (CalendarEvent e : events) titles.add(e.getTitle());
        return titles;
    }

    private static SimpleDayPickerFragment.WeekView weekRow(MonthByWeekFragment month, int position) {
        // Turns an adapter position into an attached-child index, e.g. position 12 with position
        // 10 first visible gives child 2; null when the row is off screen.
        int child = position - month.mListView.getFirstVisiblePosition();
        View view = child >= 0 && child < month.mListView.getChildCount() ? month.mListView.getChildAt(child) : null;
        return (SimpleDayPickerFragment.WeekView) view;
    }

    private static CalendarEvent stored(String title) {
        try {
            // queryForFirst yields null when no row has that title; the checked SQLException
            // becomes an AssertionError so waitFor lambdas can call this.
            return Content.get().getBaseDao(CalendarEvent.class).queryBuilder().where().eq("title", title).queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a server record: the author is the carer, and the start and end are ISO-8601 with
     * their zone offset, ending one hour after the start.
     */
    private JsonObject event(String title, ZonedDateTime start) {
        JsonObject o = new JsonObject();
        o.addProperty("author_id", mCarer.userId());
        o.addProperty("title", title);
        o.addProperty("starts_at", start.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        o.addProperty("ends_at", start.plusHours(1).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        return o;
    }
}
