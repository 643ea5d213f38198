/*
 * Tests adding calendar events through the app's screens under Robolectric. Some tests write the
 * session, account and person rows directly with signInAs. They then build the main shell, ask it
 * for an add or view module URI, and launch each started activity by hand before waiting for its
 * fragment. Other tests use SignedUpCarer with a stub server and stop it at the end. Waiting is
 * done by polling while idling the main looper, and results are read from the database through
 * Content or from the calendar fragments' fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SignedUpCarer;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthByWeekFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeApp;
import com.evvinex.caredroid.careapp.ui.modules.more.MoreViewFragment;
import com.evvinex.caredroid.careapp.ui.view.CZBottomNavigationView;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in user adds a calendar event for a person from the main shell: the event edit screen
 * opens as a modal, the user gives it a title and taps save; the event is stored for that person.
 * An event added from the open calendar's add button shows at once in its month grid.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTest {

    @Test
    public void anEventSavedFromTheEditScreenIsStoredForThePerson() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The person is stored with the server id person-ann. Module URIs and the person_local_id
        // column both use the person's local id.
        Person ann = signInAs(application, "person-ann", "Ann Lee");
        MainShellActivity shell = startShell(application);

        // Robolectric only records started activities, so the test launches the modal from the
        // intent. The intent is kept so the modal's result can be handed back to the shell.
        Intent opened = openAddEvent(application, shell, ann);
        FragmentActivity modal = (FragmentActivity) launch(opened);
        CalendarEditFragment edit = editScreen(modal);

        // The fields are set directly on the fragment's views, as typing would leave them.
        edit.mTitle.setText("Dentist");
        edit.mLocation.setText("12 Main Street");
        // Save is clicked through the view that the app bar's menu cache holds for the save item.
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        List<CalendarEvent> stored = new ArrayList<>();
        // Saving may finish off the main thread, so the query is retried until a row appears.
        // SQLException can't leave a BooleanSupplier, so it is wrapped.
        waitFor(() -> {
            try {
                stored.clear();
                stored.addAll(Content.get().getBaseDao(CalendarEvent.class).queryForEq("person_local_id", ann.getLocalId()));
            } catch (java.sql.SQLException e) {
                throw new AssertionError(e);
            }
            return !stored.isEmpty();
        });
        // Exactly one row means the single save click stored a single event.
        assertEquals(1, stored.size());
        assertEquals("Dentist", stored.get(0).getTitle());
        assertEquals("12 Main Street", stored.get(0).getLocation());
        assertEquals("person-ann", stored.get(0).getPersonId());
        // The test waits for the modal to finish, then feeds its result code and intent to the
        // shell, as Android does when a started activity returns.
        waitFor(modal::isFinishing);
        shadowOf(shell).receiveResult(opened, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());

        // The person's calendar shows it.
        shell.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(ann.getLocalId()).on("calendar").build());
        // The calendar opens as a modal activity, launched from the next started intent.
        FragmentActivity calendar = (FragmentActivity) launch(nextActivity(application));
        // The user picks the agenda view in the view selector.
        CalendarFragment[] shown = new CalendarFragment[1];
        // The assignment inside the condition keeps the fragment that was found. The test also
        // waits for the selector adapter, because the selection below reads its list.
        waitFor(() -> (shown[0] = find(calendar.getSupportFragmentManager(), CalendarFragment.class)) != null
                && shown[0].mSelectorAdapter != null);
        // The agenda entry is picked by the position of its label string in mSelections.
        shown[0].mCalendarViewSelector.setSelection(shown[0].mSelectorAdapter.mSelections.indexOf(
                application.getString(R.string.calendar_selector_spinner_agenda)));
        List<String> texts = new ArrayList<>();
        // Texts are gathered afresh on every pass until the title appears, because the agenda
        // fills in later.
        waitFor(() -> {
            CalendarFragment events = find(calendar.getSupportFragmentManager(), CalendarFragment.class);
            texts.clear();
            if (events != null && events.getView() != null) {
                collectTexts(events.getView(), texts);
            }
            return texts.contains("Dentist");
        });
        assertTrue("the calendar shows " + texts, texts.contains("Dentist"));
    }

    @Test
    public void anEventWithoutTitleIsNotSaved() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person ann = signInAs(application, "person-ann", "Ann Lee");
        MainShellActivity shell = startShell(application);
        FragmentActivity modal = (FragmentActivity) launch(openAddEvent(application, shell, ann));
        CalendarEditFragment edit = editScreen(modal);

        // Spaces only: the assertions below expect this to count as having no title.
        edit.mTitle.setText("  ");
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();
        // No condition can be polled for a refused save, so two seconds of looper time let the
        // save attempt and its toast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The refusal shows in three ways: the prompt toast, the screen staying open, and no row
        // stored for the person.
        assertEquals(application.getString(R.string.module_calendar_edit_write_something), ShadowToast.getTextOfLatestToast());
        assertFalse("the edit screen stays open", modal.isFinishing());
        assertEquals(0, Content.get().getBaseDao(CalendarEvent.class).queryForEq("person_local_id", ann.getLocalId()).size());
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void anEventSavedFromTheOpenCalendarsAddButtonShowsOnTodayInTheMonthGrid() throws Exception {
        // Uses the stub-server carer instead of signInAs, so the shell starts as it does after a
        // real sign-up.
        SignedUpCarer carer = new SignedUpCarer("calendar.adder@example.com");
        carer.syncAndStartShell();
        // The user taps More in the bottom bar, then Calendar; the empty calendar offers to add an event.
        CZBottomNavigationView bar = carer.mShell.findViewById(R.id.main_shell_bottom_navigation);
        ((View) HomeApp.withText(bar, carer.mApplication.getString(R.string.module_title_more)).getParent()).performClick();
        MoreViewFragment more = HomeApp.screen(carer.mShell, MoreViewFragment.class);
        String calendarTitle = carer.mApplication.getString(R.string.module_title_calendar);
        waitFor(() -> HomeApp.withText(more.getView(), calendarTitle) != null);
        ((View) HomeApp.withText(more.getView(), calendarTitle).getParent()).performClick();
        // The month grid is nested inside the calendar fragment, which is reached through
        // getParentFragment.
        MonthByWeekFragment month = carer.await(carer.mShell, MonthByWeekFragment.class);
        CalendarFragment calendar = (CalendarFragment) month.getParentFragment();
        // With no events, the calendar shows its empty-state fragment, and its add entry is the
        // way in.
        waitFor(() -> calendar.mEmptyStateDialogFragment != null && calendar.mEmptyStateDialogFragment.getView() != null);
        calendar.mEmptyStateDialogFragment.getView().findViewById(R.id.module_calendar_empty_state_add_entry).performClick();
        // The create-event dialog comes first; its positive button leads on to the edit screen.
        waitFor(() -> calendar.mCreateEventDialogFragment != null && calendar.mCreateEventDialogFragment.getDialog() != null);
        ((AlertDialog) calendar.mCreateEventDialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The edit screen may sit in the calendar's activity or in one that it starts, and await
        // follows either case.
        CalendarEditFragment edit = carer.await(month.requireActivity(), CalendarEditFragment.class);
        waitFor(() -> edit.mDraft != null);
        edit.mTitle.setText("Dentist");
        edit.getComponentAppBar().getMenuCache().get(R.id.component_app_toolbar_menu_save).performClick();

        // Without reopening the calendar or a sync, the open month grid has it on today (by the app's clock).
        Time now = new Time(Calendars.getTimeZone());
        now.setToNow();
        int today = Calendars.getJulianDay(now);
        // Passes only if the first event in today's list is the one just saved, seen without any
        // sync or reopening.
        waitFor(() -> month.getEventsByDay().get(today) != null && month.getEventsByDay().get(today).get(0).getTitle().equals("Dentist"));
        carer.stop();
    }

    @Test
    public void anEventAddedForEveryoneGetsItsDraftForThePersonInTheList() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        signInAs(application, "person-ann", "Ann Lee");
        MainShellActivity shell = startShell(application);
        // forEveryone names no person. The draft is expected to take person-ann, the only person
        // signInAs stored.
        shell.onModuleActionAsked(ModuleUri.performActionAdd().forEveryone().on("calendar").build());
        CalendarEditFragment edit = editScreen((FragmentActivity) launch(nextActivity(application)));
        assertEquals("person-ann", ((CalendarEvent) edit.mDraft).getPersonId());
    }

    @Test
    public void anEventAskedForAtFiveToElevenStartsAtEleven() throws Exception {
        SignedUpCarer carer = new SignedUpCarer("calendar.rounder@example.com");
        carer.syncAndStartShell();
        CalendarFragment calendar = carer.open(ModuleUri.performActionView().modal().forPerson(carer.mPerson.getLocalId()).on("calendar").build(),
                CalendarFragment.class);
        Time asked = new Time(Calendars.getTimeZone());
        asked.setToNow();
        // Time.set takes second, minute, hour, then the date, so this asks for 10:55 today.
        // normalize(true) recomputes the fields while ignoring the daylight-saving flag.
        asked.set(0, 55, 10, asked.monthDay, asked.month, asked.year);
        asked.normalize(true);
        calendar.showCreateEventDialog(asked);
        waitFor(() -> calendar.mCreateEventDialogFragment != null && calendar.mCreateEventDialogFragment.getDialog() != null);
        ((AlertDialog) calendar.mCreateEventDialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        CalendarEditFragment edit = carer.await(calendar.requireActivity(), CalendarEditFragment.class);
        waitFor(() -> edit.mDraft != null);
        // The start asked for at 10:55 is expected to round up to the next full hour, 11:00, not
        // down to 10:00.
        assertEquals("11:00", edit.mStartTime.toString("HH:mm"));
        carer.stop();
    }

    /** The shell, once it has loaded the signed-in person and made it the current person. */
    private static MainShellActivity startShell(Application application) throws InterruptedException {
        // setup() runs create through resume; the wait then covers the shell making the signed-in
        // person current.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(application)).setup().get();
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        return shell;
    }

    /** Asks the shell to add a calendar event for the person; returns the modal it starts. */
    private static Intent openAddEvent(Application application, MainShellActivity shell, Person person) throws InterruptedException {
        shell.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(person.getLocalId()).on("calendar").build());
        return nextActivity(application);
    }

    /** The calendar event edit screen of the modal, once its new draft is ready. */
    private static CalendarEditFragment editScreen(FragmentActivity modal) throws InterruptedException {
        // Looked up once and right away: the modal must already hold the edit fragment after
        // setup().
        CalendarEditFragment edit = find(modal.getSupportFragmentManager(), CalendarEditFragment.class);
        assertNotNull("the calendar event edit screen opened", edit);
        waitFor(() -> edit.mDraft != null);
        return edit;
    }

    /** The session, its account and the person's rows, as the app's sign-in and initial sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The session is set in SessionController and also saved, serialized, in the account's
        // user data, so both places that hold sign-in state are filled.
        Session session = new Session("ann@example.com", personId, "customer-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);

        // The person is marked beloved and given a contact row that is the person's own, which
        // carries the name.
        Person person = Person.create(personId);
        person.setIsBeloved(true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact contact = Contact.create(person.getLocalId());
        contact.setFullName(name);
        contact.setContactForPersonId(personId);
        contact.setIsContactForPerson(true);
        Content.get().getBaseDao(Contact.class).create(contact);
        return person;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls about every 120 ms, running 100 ms of main-looper work and then sleeping 20 ms. It
        // fails with "timed out" after 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static Intent nextActivity(Application application) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent as it returns it, so successive calls hand
        // out the started intents one at a time, in order.
        waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // ClassNotFoundException is left to the calling test method, which then fails on it.
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Searches depth first, checking each fragment before its children. Returns null when
        // nothing matches.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out) {
        // Only the view's own visibility is checked, and children are always walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
