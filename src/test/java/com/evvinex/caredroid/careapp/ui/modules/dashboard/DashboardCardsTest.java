/*
 * Robolectric tests that sign a person in by writing a session, an account and that person's rows
 * straight into the app's database, then open the main shell on the person's home through a module
 * URI and read back the texts the dashboard's card list has laid out. signInAs and
 * storeDailyA1cReminder seed state through Content's DAOs, so they must run before
 * openHomeUntilShown builds the activity. openHomeUntilShown polls the main looper until every
 * expected text appears or ten seconds pass, using find to reach the DashboardFragment among
 * nested fragments and collectTexts to walk its views. One test instead drives a
 * RecyclerViewDelegate directly to check how a row renders when its list changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardTypeImpl;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.talmetec.amalia.ui.recyclerview.RecyclerViewDelegate;
import com.talmetec.amalia.ui.recyclerview.RecyclerViewState;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import kotlin.Unit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home screen of a signed-in person opens on the dashboard, which shows the cards built for that person. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DashboardCardsTest {

    /** The current person's view model lives as long as the process: each test starts as a new one. */
    @Test
    public void theHomeOfAPersonWithoutMedicationsShowsTheCreateMedicationsCard() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person person = signInAs(application, "person-1", "Ada Lovelace");

        String sectionTitle = application.getString(R.string.dashboard_section_now_title, "Ada Lovelace");
        String cardHeadline = application.getString(R.string.card_create_meds_list_headline);
        // Both the section title and the card headline are passed, so the wait ends only once both
        // are on screen rather than as soon as the title alone appears.
        List<String> shown = openHomeUntilShown(application, person, sectionTitle, cardHeadline);

        // Each message carries the whole list of shown texts, so a failure, including a ten-second
        // timeout, reports what the dashboard did show.
        assertTrue("the dashboard shows " + shown, shown.contains(sectionTitle));
        assertTrue("the dashboard shows " + shown, shown.contains(cardHeadline));
    }

    @Test
    public void aPersonWithAMedicationIsNotAskedToCreateMedications() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person person = signInAs(application, "person-1", "Ada Lovelace");
        Medication medication = new Medication();
        medication.mPersonLocalId = person.getLocalId();
        medication.mName = "Aspirin";
        Content.get().getBaseDao(Medication.class).create(medication);

        // The wait is on the recommended section title, not on the card expected to be absent,
        // because a missing headline would hold trivially before the list has loaded anything.
        String recommended = application.getString(R.string.dashboard_section_recommended_title);
        List<String> shown = openHomeUntilShown(application, person, recommended);

        assertTrue("the dashboard shows " + shown, shown.contains(recommended));
        assertFalse("the dashboard shows " + shown, shown.contains(application.getString(R.string.card_create_meds_list_headline)));
    }

    @Test
    public void aMedicationWithoutRemindersGetsTheReminderPromotionCard() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Person person = signInAs(application, "person-1", "Ada Lovelace");
        Medication medication = Medication.createSimpleMedication(person, "Aspirin");
        medication.setId("medication-1");   // synced
        Content.get().getBaseDao(Medication.class).create(medication);

        String body = application.getString(R.string.card_reminder_promotion_body);
        // Waits until both the medication name and the promotion body are on screen; the single
        // assertion then needs both to be present.
        List<String> shown = openHomeUntilShown(application, person, "Aspirin", body);

        assertTrue("the dashboard shows " + shown, shown.contains("Aspirin") && shown.contains(body));
    }

    @Test
    public void aTrackerReminderOfThisMorningIsPastDueLateOnTheNightTheClocksGoBack() throws Exception {
        // The JDK and Joda default zones are saved before being changed, because
        // storeDailyA1cReminder reads the JDK default while the fixed time below is built in
        // Joda's default; the finally block restores both and the real clock so later tests in the
        // same process are unaffected.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        // 23:40 on the day of 25 hours: 00:30 that morning, in summer time, was in the same UTC hour a day before.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2023, 11, 5, 23, 40).getMillis());
        // Everything after the zone and clock change runs inside try, so a failing assertion or
        // exception still restores them.
        try {
            Application application = RuntimeEnvironment.getApplication();
            Person person = signInAs(application, "person-1", "Ada Lovelace");
            // With the clocks falling back at 02:00 that night, 00:30 at UTC−4 is 04:30 UTC and
            // 23:40 at UTC−5 is 04:40 UTC the next day, so the reminder lies 24 hours 10 minutes
            // back yet must still be shown as earlier today.
            storeDailyA1cReminder(person.getLocalId(), "00:30");

            // The expected subheading is formatted with the tracker's name resource looked up from
            // the registry by the same "A1C" key the reminder stores, so the assertion follows the
            // string resources rather than a hard-coded name.
            String earlier = application.getString(R.string.card_trackers_reminders_subheading_earlier,
                    application.getString(TrackingRegistry.getInstance().getTracker("A1C").mNameResId));
            List<String> shown = openHomeUntilShown(application, person, earlier);

            assertTrue("the dashboard shows " + shown, shown.contains(earlier));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    /** The person's daily A1C reminder at that time, with their settings in the phone's time zone, as the sync stores them. */
    static void storeDailyA1cReminder(long personLocalId, String remindAt) throws Exception {
        // Takes the first Settings row for the person, the one signInAs creates; calling this
        // before signInAs makes get(0) fail on an empty list.
        Settings settings = Content.get().getBaseDao(Settings.class).queryForEq("person_local_id", personLocalId).get(0);
        // The settings zone is set to the JDK default so the reminder's wall-clock time is read in
        // the same zone the test switched to.
        settings.mTimeZone = TimeZone.getDefault().getID();
        Content.get().getBaseDao(Settings.class).update(settings);
        // The type "A1C" must match the tracker key the test formats its expected text with;
        // remindAt is a wall-clock time such as "00:30", repeated daily by the rule.
        SampleReminder reminder = SampleReminder.create(personLocalId);
        reminder.mType = "A1C";
        reminder.mRRule = "FREQ=DAILY";
        reminder.mRemindAt = remindAt;
        Content.get().getBaseDao(SampleReminder.class).create(reminder);
    }

    /** A card row that showed a card's overlay, reused for a card without one, shows no overlay. */
    @Test
    public void aReusedCardRowDropsTheOverlayOfTheCardItShowedBefore() {
        // A bare activity holds just one RecyclerView carrying the list id that is also passed to
        // the delegate.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.amalia_recycled_list);
        activity.setContentView(list);
        RecyclerViewDelegate rows = new RecyclerViewDelegate(activity, list, R.id.amalia_recycled_list,
                new LinearLayoutManager(activity), 0, null, null, false, false);
        // Three renders in order: a card with an overlay, an empty list, then a card without one;
        // a null headline stands for the empty step, so the card builder never receives null.
        for (String headline : Arrays.asList("Saved", null, "Next")) {
            rows.renderViewState(new RecyclerViewState.ListLoaded(headline == null ? new ArrayList<>()
                    : Arrays.asList(new CardRecyclerViewItem(ViewGroupUtilsApi14.cardConfig(card -> {
                        card.setOwnerId(headline);
                        card.setType(CardTypeImpl.Standard.INSTANCE);
                        card.setHeadline(headline);
                        // Only the "Saved" card gets an overlay, so the last card rendered,
                        // "Next", has none.
                        if (headline.equals("Saved")) card.overlay(overlay -> {
                            overlay.setRevealColorId(R.color.green5);
                            overlay.setSubheader("Done");
                            overlay.setHeadline("Done");
                            return Unit.INSTANCE;
                        });
                        return Unit.INSTANCE;
                    })))));
            // Idling a second of main-looper time lets the delegate apply each state and finish
            // layout before the next render.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // After the last render the list's only child is the "Next" row, whose overlay root must
        // be gone.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.card_design_playground_overlay_root).getVisibility());
    }

    /**
     * Opens the person's home by its module URI, as a link or notification opens it, and returns
     * the texts the dashboard shows once all the given ones are on screen (or after 10 s).
     */
    private static List<String> openHomeUntilShown(Application application, Person person, String... expected) throws Exception {
        // The shell is built with an intent whose data is the module URI for the person's home, so
        // it starts on the dashboard instead of its default screen.
        Intent intent = MainShellActivity.createOpenMainIntent(application);
        intent.setData(ModuleUri.performActionView().forPerson(person.getLocalId()).on("home").build());
        FragmentActivity shell = Robolectric.buildActivity(MainShellActivity.class, intent).setup().get();

        List<String> shown = new ArrayList<>();
        // The deadline is wall-clock time; the loop stops early once every expected text is
        // present and otherwise returns the last snapshot, so callers' assertions can show it.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && !shown.containsAll(Arrays.asList(expected))) {
            // Each pass advances the main looper 100 ms and rebuilds the list from scratch, so
            // texts from an earlier pass never linger.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.clear();
            DashboardFragment dashboard = find(shell.getSupportFragmentManager(), DashboardFragment.class);
            // In early passes the dashboard fragment or its view may not exist yet; such passes
            // leave the list empty.
            if (dashboard != null && dashboard.getView() != null) {
                RecyclerView cards = dashboard.getView().findViewById(R.id.amalia_recycled_list);
                assertNotNull(cards);
                collectTexts(cards, shown);
            }
            // A short real sleep lets work off the main thread post its results before the next
            // pass.
            Thread.sleep(20);
        }
        return shown;
    }

    /** The session and the person's rows, as the app's sign-in and first sync leave them. */
    static Person signInAs(Application application, String personId, String name) throws Exception {
        // The session goes both into SessionController and, serialized, into an account of the
        // app's account type, so in-memory and stored sign-in state agree.
        Session session = new Session("ada@example.com", personId, "customer-1", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);

        // The person gets a Contact marked as its own contact and carrying the display name, whose
        // text test one expects in the section title, plus empty Dossier, Settings and
        // CareGiverSettings rows keyed by the person's local id.
        Person person = new Person(personId, true);
        Content.get().getBaseDao(Person.class).create(person);
        Contact contact = new Contact(person.getLocalId());
        contact.mName = name;
        contact.mContactForPersonId = personId;
        contact.mIsContactForPerson = true;
        Content.get().getBaseDao(Contact.class).create(contact);
        Content.get().getBaseDao(Dossier.class).create(new Dossier(person.getLocalId()));
        Content.get().getBaseDao(Settings.class).create(new Settings(person.getLocalId()));
        Content.get().getBaseDao(CareGiverSettings.class).create(new CareGiverSettings(person.getLocalId()));
        return person;
    }

    /**
     * Depth-first over each fragment and then its child fragments, returning the first instance of
     * the type in that order, or null when none matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The texts on screen: visible text views that were laid out. */
    private static void collectTexts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views with zero width or height, not yet laid out, are left out even when visible.
        if (view instanceof TextView && view.getWidth() > 0 && view.getHeight() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
