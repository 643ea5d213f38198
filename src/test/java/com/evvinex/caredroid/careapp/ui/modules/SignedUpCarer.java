/*
 * Sets up a signed-up carer for module tests and holds the steps those tests share. The
 * constructor starts a stub server, signs up through the app, keeps the intent the app starts
 * after the first sync, and adds Grandma on the server. syncAndStartShell must come next, after
 * any records a test adds, because it syncs, loads Grandma's row and only then builds the shell
 * from the kept intent. The static helpers wait for activities, fragments and texts by polling
 * while they drive Robolectric's main looper. Call stop() to release the server.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * For module tests: a user signed up through the app against the stub server, caring for Grandma
 * (added on another device, on the phone after a sync), with the main shell started as after
 * sign-up; and the steps such tests share (run the app's sync adapter, open a module, find a
 * screen, read the texts a screen shows).
 */
public class SignedUpCarer {

    public final StubServer mServer;
    public final Application mApplication;
    public final String mEmail;
    /** Grandma's id on the server, and her row on the phone. */
    public final String mPersonId;
    /**
     * Stays null until syncAndStartShell has run, as does mShell.
     */
    public Person mPerson;
    public MainShellActivity mShell;
    /**
     * The intent that sign-up started, kept so the shell can be built later from exactly that
     * intent.
     */
    private final Intent mMainShell;

    /** Signs up with that email; Grandma's records are added on the server before {@link #syncAndStartShell()}. */
    public SignedUpCarer(String email) throws Exception {
        mServer = StubServer.start(0);
        mApplication = RuntimeEnvironment.getApplication();
        mEmail = email;
        SignInTest.signUpThroughTheApp(mServer, email, "secret1");
        mMainShell = SignInTest.nextActivity(mApplication);   // the first sync is over
        // Grandma is added after the first sync, so she reaches the phone only with the sync in
        // syncAndStartShell.
        mPersonId = mServer.addBeloved(email, "Grandma");
    }

    /** The user's own person id on the server (the author of what the user writes). */
    public String userId() {
        // Asked of the server on each call, not cached here.
        return mServer.personIdOf(mEmail);
    }

    /** Brings Grandma and her records to the phone, then starts the main shell (once it shows a person). */
    public void syncAndStartShell() throws Exception {
        runTheAppsSyncAdapter();
        mPerson = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", mPersonId).queryForFirst();
        assertNotNull("Grandma is on the phone", mPerson);
        // setup() takes the activity through create, start and resume. The wait that follows gives
        // the shell's later looper work time to set a current person.
        mShell = Robolectric.buildActivity(MainShellActivity.class, mMainShell).setup().get();
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
    }

    public void stop() {
        mServer.stop();
    }

    /** Android runs the app's sync adapter with the extras of a sync the user asked for (SyncService.manualSync). */
    public void runTheAppsSyncAdapter() throws Exception {
        SignInTest.runTheAppsSyncAdapter(mApplication);
    }

    /** Asks the shell for that module URI and returns the fragment of that type it shows (in the shell or in a screen it starts). */
    public <T extends Fragment> T open(android.net.Uri uri, Class<T> type) throws Exception {
        return openFrom(mApplication, mShell, uri, type);
    }

    /** The fragment of that type once its view is made, in that activity or in the next one started. */
    public <T extends Fragment> T await(Activity from, Class<T> type) throws Exception {
        return await(mApplication, from, type);
    }

    /** Asks that screen (the shell or a module's screen) for that module URI; returns the fragment of that type that shows. */
    public static <T extends Fragment> T openFrom(Application application, Activity from, android.net.Uri uri, Class<T> type) throws Exception {
        ((ModuleCallback) from).onModuleActionAsked(uri);
        // Waits instead of returning at once, because the shell may handle the URI on a later
        // looper pass or start another activity.
        return await(application, from, type);
    }

    /** The fragment of that type once its view is made, in that activity or in the next one started. */
    public static <T extends Fragment> T await(Application application, Activity from, Class<T> type) throws Exception {
        // A lambda can't assign a local variable, so the result travels through a list and the
        // current activity through a one-slot array.
        List<T> found = new ArrayList<>();
        Activity[] where = {from};
        waitFor(() -> {
            Intent next = shadowOf(application).getNextStartedActivity();
            // A newly started activity is launched and becomes the place searched, so a module
            // that opens its own screen is followed. Each pass follows at most one started
            // activity.
            if (next != null) where[0] = launch(next);
            T fragment = find(((FragmentActivity) where[0]).getSupportFragmentManager(), type);
            // Cleared on every pass, so only the latest pass's result counts.
            found.clear();
            // A fragment whose view is not made yet is passed over, so callers can use getView()
            // straight away.
            if (fragment != null && fragment.getView() != null) found.add(fragment);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls about every 120 ms: each pass runs 100 ms of queued main-looper work, then sleeps
        // 20 ms to give background threads time. It fails with "timed out" once 10 seconds of
        // wall-clock time have gone by.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        // Builds and sets up whichever activity class the intent names. A name that can't be
        // loaded fails the test as an AssertionError.
        try {
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Searches depth first: each fragment is tested before its children, so an outer match
        // wins over a nested one. Returns null when nothing matches.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The texts of the visible text views under that view, in order. */
    public static List<String> textsOf(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        // A null view is skipped, so a fragment without a view gives an empty list.
        if (view == null) return;
        // Only the view's own visibility is checked, and children are always walked, so a visible
        // text inside a hidden parent is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
