/*
 * Fixture for UI tests that need the app in a signed-in state: it owns a stub server, the person
 * being cared for, the main shell and every FragmentActivity launched since. It can be built two
 * ways. signedUpCaringForGrandma goes through the real sign-up and syncs a beloved down from the
 * server. The public constructor writes the session, the account and the person's records
 * directly, and the server does not know that session. After construction, startShell must run
 * before open or findAnywhere, because both read shell. Activities the app starts are only
 * recorded by Robolectric, so open launches them one by one and remembers them in activities so
 * later searches and failure dumps cover them.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The running app for the tracking tests: a signed-in user caring for Ann (as the sign-in and the
 * first sync leave them), the main shell, and the module URIs it opens.
 */
public final class TrackingApp {

    /**
     * shell is null until startShell runs, and open, findAnywhere and the failure dump all use it.
     */
    public final Application application = RuntimeEnvironment.getApplication();
    public final StubServer server;
    public final Person person;
    public MainShellActivity shell;
    /** The main shell's start intent, once the sign-up through the app is over. */
    private Intent main;

    /**
     * Ann signs up through the app (its sign-in screens and the stub server), and Grandma, whom she
     * cares for, reaches the phone with a sync: {@link #person} is Grandma.
     */
    public static TrackingApp signedUpCaringForGrandma() throws Exception {
        return new TrackingApp(StubServer.start(0));
    }

    private TrackingApp(StubServer server) throws Exception {
        this.server = server;
        // Sign-up runs through the app's own screens against the stub server. The intent taken
        // next is the one the app starts once its first sync has finished.
        com.evvinex.caredroid.auth.SignInTest.signUpThroughTheApp(server, "ann@example.com", "secret1");
        main = com.evvinex.caredroid.auth.SignInTest.nextActivity(application);   // the first sync is over
        // The beloved is added on the server only after that first sync, so it reaches the phone
        // only through the extra sync run next.
        String grandmaId = server.addBeloved("ann@example.com", "Grandma");
        runTheAppsSyncAdapter();
        // The person is looked up by the server's id. A null here means the sync did not store it,
        // and the constructor fails.
        person = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", grandmaId).queryForFirst();
        if (person == null) {
            throw new AssertionError("Grandma is not on the phone");
        }
        // Ann has picked Grandma as the person she looks after now.
        SettingsController.getInstance().setCurrentPersonLocalId(person.getLocalId());
    }

    /** Android runs the app's sync adapter with the extras of a sync the user asked for (SyncService.manualSync). */
    public void runTheAppsSyncAdapter() throws Exception {
        SignInTest.runTheAppsSyncAdapter(application);
    }

    /**
     * Ann's session and account as the sign-in leaves them, and the records the first sync brings
     * for her (she is {@link #person}); the stub server does not know this session.
     */
    public TrackingApp() throws Exception {
        // Mirrors the setup in RecordSampleTest, and also marks the contact as the contact for the
        // person.
        server = StubServer.start(0);
        SettingsController.getInstance().setDomain(server.baseUrl());
        Session session = new Session("ann@example.com", "p-ann", "c-ann", null,
                new WalmartAuthCredentials("spid", "cid", "token", "spid|cid", "token"));
        SessionController.getInstance().setSession(session);
        Bundle userData = new Bundle();
        userData.putString("session", session.serialize());
        AccountManager.get(application).addAccountExplicitly(
                new Account(session.getEmail(), application.getString(R.string.cz_authority_account)), null, userData);
        Content content = Content.get();
        person = Person.create("p-ann");
        person.setIsBeloved(true);
        content.getBaseDao(Person.class).create(person);
        Contact contact = Contact.create(person.getLocalId());
        contact.setContactForPersonId(person.getId());
        contact.setIsContactForPerson(true);
        contact.setBestName("Ann");
        content.getBaseDao(Contact.class).create(contact);
        content.getBaseDao(Dossier.class).create(Dossier.create(person.getLocalId()));
        content.getBaseDao(Settings.class).create(Settings.create(person.getLocalId()));
        content.getBaseDao(CareGiverSettings.class).create(CareGiverSettings.create(person.getLocalId()));
    }

    /** Starts the main shell and waits until it has loaded the current person. */
    public MainShellActivity startShell() throws InterruptedException {
        // The intent saved from sign-up is reused when there is one, so the shell starts as the
        // app would have started it.
        shell = Robolectric.buildActivity(MainShellActivity.class,
                main != null ? main : MainShellActivity.createOpenMainIntent(application)).setup().get();
        // Returns only once the current person is loaded; waitFor fails with "timed out" after 10
        // s.
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        return shell;
    }

    /** Asks the shell for the module URI and returns the screen it shows, in the activity it starts. */
    public <T extends Fragment> T open(Uri uri, Class<T> screen) throws Exception {
        // The URI is handed to the shell as a module action, the same path a tap in the app takes.
        return open(() -> shell.onModuleActionAsked(uri), screen);
    }

    /** Does what the user does (a tap that opens a module) and returns the screen it shows. */
    public <T extends Fragment> T open(Runnable tap, Class<T> screen) throws Exception {
        // The tap runs once. Each polling round then launches at most one started activity, so a
        // chain of activity starts is followed one step per round. The wait ends when the screen
        // is found and its view exists.
        tap.run();
        // A one-element array lets the lambda store the found fragment, since a lambda cannot
        // assign to a local variable.
        T[] found = newArray(screen);
        try {
            waitFor(() -> {
                Intent next = shadowOf(application).getNextStartedActivity();
                if (next != null) {
                    launch(next);
                }
                return (found[0] = findAnywhere(screen)) != null && found[0].getView() != null;
            });
        } catch (AssertionError e) {
            StringBuilder tree = new StringBuilder("no " + screen.getSimpleName() + " in:");
            dump(shell.getSupportFragmentManager(), shell.toString(), tree);
            for (androidx.fragment.app.FragmentActivity activity : activities) {
                dump(activity.getSupportFragmentManager(), activity + (activity.isFinishing() ? " (finishing)" : ""), tree);
            }
            throw new AssertionError(tree.toString(), e);
        }
        return found[0];
    }

    /**
     * Holds activities in launch order, and findAnywhere searches them from the newest back.
     */
    private final java.util.List<androidx.fragment.app.FragmentActivity> activities = new java.util.ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <T> T[] newArray(Class<T> type) {
        return (T[]) java.lang.reflect.Array.newInstance(type, 1);
    }

    public <T extends Fragment> T findAnywhere(Class<T> type) {
        // The shell is searched first, so a matching fragment in the shell wins over one in a
        // launched activity.
        T found = find(shell.getSupportFragmentManager(), type);
        for (int i = activities.size() - 1; found == null && i >= 0; i--) {
            found = find(activities.get(i).getSupportFragmentManager(), type);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Only FragmentActivities are recorded, because only they have fragment managers to
            // search.
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            if (activity instanceof androidx.fragment.app.FragmentActivity) {
                activities.add((androidx.fragment.app.FragmentActivity) activity);
            }
            return activity;
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an AssertionError so launch can be called from the
            // waitFor lambda in open.
            throw new AssertionError(e);
        }
    }

    /** A sample of the tracker with one measurement, as the sync stores it for Ann. */
    public com.evvinex.caredroid.careapp.model.Sample storeSample(String tracker, String measurementType, String value, String timestamp) throws Exception {
        // The sample is stored before the measurement is created, whose parent local id is read
        // from that stored sample.
        com.evvinex.caredroid.careapp.model.Sample sample = new com.evvinex.caredroid.careapp.model.Sample();
        sample.setPersonLocalId(person.getLocalId());
        sample.setType(tracker);
        sample.setTimestamp(timestamp);
        Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.Sample.class).create(sample);
        com.evvinex.caredroid.careapp.model.trackers.Measurement measurement =
                new com.evvinex.caredroid.careapp.model.trackers.Measurement(measurementType, value, tracker);
        measurement.setParentLocalId(sample.getLocalId());
        Content.get().getBaseDao(com.evvinex.caredroid.careapp.model.trackers.Measurement.class).create(measurement);
        return sample;
    }

    /** The headlines of the tracker list's cards, each card laid out as the user scrolls to it. */
    public static List<String> cardHeadlines(androidx.recyclerview.widget.RecyclerView cards) {
        // Positions whose holder is not bound after layout are skipped, so the list can be shorter
        // than the adapter's item count.
        List<String> headlines = new java.util.ArrayList<>();
        int count = cards.getAdapter() == null ? 0 : cards.getAdapter().getItemCount();
        for (int position = 0; position < count; position++) {
            cards.scrollToPosition(position);
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1080, 1920);
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                headlines.add(((TextView) holder.itemView.findViewById(R.id.card_design_playground_headline)).getText().toString());
            }
        }
        return headlines;
    }

    /** Lays the view out on a phone-sized screen. */
    public static void layOut(View view) {
        // Fixes an exact 1080 by 1920 size, so views that depend on layout, such as list rows, are
        // measured and placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Runs the app's ApiService requests that were started so far, as Android would. */
    public void runStartedApiServices() {
        Intent started;
        // Every queued service start is taken off the queue. Only ApiService intents are run,
        // synchronously through onHandleIntent, and others are dropped.
        while ((started = shadowOf(application).getNextStartedService()) != null) {
            if (com.evvinex.caredroid.careapp.service.apiservice.ApiService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(com.evvinex.caredroid.careapp.service.apiservice.ApiService.class, started).create().get().onHandleIntent(started);
            }
        }
    }

    public void stop() {
        server.stop();
    }

    /**
     * Same depth-first search as in RecordSampleTest: parents before children, first match wins,
     * and null when nothing matches.
     */
    public static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void dump(FragmentManager manager, String indent, StringBuilder out) {
        out.append('\n').append(indent);
        for (Fragment fragment : manager.getFragments()) {
            // The regex "." turns every character of the parent's label into a space, so a child
            // sits two columns past its parent's label width. For a label "ab" the child line
            // starts with four spaces.
            dump(fragment.getChildFragmentManager(), indent.replaceAll(".", " ") + "  " + fragment + (fragment.getView() == null ? " (no view)" : ""), out);
        }
    }

    /**
     * The condition is checked before any idling, so a true condition returns without running the
     * looper. After 10 s assertTrue fails with "timed out".
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    public static void idle() {
        // Runs 100 ms of main-looper time, letting posted tasks and delayed tasks due within that
        // time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts the user sees under the view. */
    public static void collectTexts(View view, List<String> out) {
        // A view's text is collected only when the view itself is VISIBLE. A group that is not
        // visible is not descended into, so its children never count, whatever their own
        // visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
