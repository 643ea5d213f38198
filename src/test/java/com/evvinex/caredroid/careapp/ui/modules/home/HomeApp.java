/*
 * A shared test driver: signUp builds the whole signed-in state and keeps the shell and the person
 * in public fields, which open, the screen lookups and the view helpers then use. Waits go through
 * SignInTest.waitFor, which returns whether the condition came true, so each caller asserts on its
 * result. Activities start only when an intent is read from Robolectric's queue of started intents
 * and its class is built by hand, so every helper that follows a started screen takes intents off
 * that shared queue.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompatApi21;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.auth.SignInTest;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.StubServer;

/**
 * The app as the home, More, achievements and referral tests use it: signed up through the app
 * against the stub server (the first sync brings the person's records), the main shell started on
 * the current person, module URIs asked of the shell as the app's screens ask them, and the syncs
 * the screens ask for run the way Android runs them (the app's sync adapter with the requested extras).
 */
public final class HomeApp {

    /**
     * Passed in rather than started here, so the test that owns the server also stops it.
     */
    public final StubServer server;
    public final Application application = RuntimeEnvironment.getApplication();
    public MainShellActivity shell;
    /**
     * Set by signUp and null until then.
     */
    public Person me;

    public HomeApp(StubServer server) {
        this.server = server;
    }

    /**
     * Signs up with that email; someone the user cares for, with that first name, is added on
     * another device and reaches the phone with a sync; then the main shell the sign-up opens
     * starts on that person.
     */
    public HomeApp signUp(String email, String belovedName) throws Exception {
        // Every user made this way has the same password.
        SignInTest.signUpThroughTheApp(server, email, "secret1");
        // Taking this intent off the queue also keeps it from being returned by a later
        // followStartedScreen.
        Intent mainShell = SignInTest.nextActivity(application);   // the first sync is over
        // The server returns the id of the new person, which is used below to find the synced
        // record.
        String personId = server.addBeloved(email, belovedName);
        // A full sync is run directly, since a change made on another device reaches the phone
        // only through a sync.
        runSync(SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER).serialize());
        // Matched on the server id, since the person's local id is only given once the sync stores
        // the record.
        me = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", personId).queryForFirst();
        assertNotNull("the sync brings the person", me);
        shell = Robolectric.buildActivity(MainShellActivity.class, mainShell).setup().get();
        // Local ids are compared because the live data may hold a different Person object for the
        // same record.
        assertTrue("the shell settles on the person", SignInTest.waitFor(() -> {
            Person current = MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue();
            return current != null && current.getLocalId() == me.getLocalId();
        }));
        return this;
    }

    /** Asks the shell for a module URI; returns the shell, or the modal screen the URI starts. */
    public FragmentActivity open(Uri uri) throws Exception {
        shell.onModuleActionAsked(uri);
        return followStartedScreen(shell);
    }

    /** The screen an action starts, if it starts one within a moment; else the given one. */
    public FragmentActivity followStartedScreen(FragmentActivity current) throws Exception {
        Intent[] next = new Intent[1];
        // Only one second: an action that starts nothing must not hold the test up, and the
        // deadline itself ends the wait, so waitFor's result is not asserted.
        long end = System.currentTimeMillis() + 1_000;
        SignInTest.waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null || System.currentTimeMillis() >= end);
        // An intent with no component, such as an implicit one, counts as no new screen, and the
        // given screen is returned.
        return next[0] == null || next[0].getComponent() == null ? current : (FragmentActivity) launch(next[0]);
    }

    /** Runs the app's sync adapter with the extras of the last sync the app requested, once it names contentType. */
    public void runRequestedSync(int contentType) throws Exception {
        String authority = application.getString(R.string.cz_authority_content);
        // Takes the first account of the app's type; before any sign-up there is none, and the
        // indexing throws.
        Account account = AccountManager.get(application).getAccountsByType(application.getString(R.string.cz_authority_account))[0];
        assertTrue("a sync of " + contentType + " was requested", SignInTest.waitFor(() -> {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
            // The status must carry serialized sync parameters whose content types include the
            // requested type; until then the poll goes on.
            return status != null && status.syncExtras != null && status.syncExtras.getString(SyncService.KEY_SYNC_PARAMETERS) != null
                    && SyncParameters.deserialize(status.syncExtras.getString(SyncService.KEY_SYNC_PARAMETERS)).getContentTypes().contains(contentType);
        }));
        // The status is read again because the lambda cannot return it, so a newer request made
        // between the two reads would be the one that runs.
        runSync(ShadowContentResolver.getStatus(account, authority).syncExtras.getString(SyncService.KEY_SYNC_PARAMETERS));
    }

    /** Android runs the app's sync adapter with these sync parameters. */
    public void runSync(String syncParameters) throws Exception {
        // Runs the adapter directly, so the sync has finished by the time this returns.
        SignInTest.runTheAppsSyncAdapter(application, syncParameters);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** The module's screen, once the module host has put it in place and its view is made. */
    public static <T extends Fragment> T screen(FragmentActivity activity, Class<T> type) throws InterruptedException {
        assertTrue(type.getSimpleName() + " opens", SignInTest.waitFor(() -> {
            T found = find(activity.getSupportFragmentManager(), type);
            // The view is needed too, because callers read views off the fragment right after this
            // returns.
            return found != null && found.getView() != null;
        }));
        // Searched again, since the lambda's result is not kept.
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first over the fragments and their children; a matching parent wins over its children,
     * and null means no match.
     */
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The texts the user sees under that view: shown text views that were laid out. */
    public static List<String> texts(View root) {
        // Depth-first in child order, so the texts come in the order of the view tree.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** A finger's tap on that view: down, then up, as the touch screen sends them to root (an ancestor of it). */
    public static void tap(View root, View target) {
        Rect bounds = new Rect();
        // The drawing rect is in the target's own coordinates; offsetDescendantRectToMyCoords
        // turns it into root's and throws if target is not a descendant of root, and root must
        // also be a ViewGroup.
        target.getDrawingRect(bounds);
        ((ViewGroup) root).offsetDescendantRectToMyCoords(target, bounds);
        long now = SystemClock.uptimeMillis();
        // Both events hit the rect's centre, so bounds (40,100)-(200,148) give (120,124); the up
        // comes 50 ms after the down, which is a short tap and not a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
    }

    /** The shown view under root whose text is exactly that text, or null. */
    public static TextView withText(View root, String text) {
        // isShown needs the view and all its ancestors to be visible, and a width above zero
        // leaves out views that were never laid out.
        if (root instanceof TextView && root.isShown() && root.getWidth() > 0 && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // The first match in depth-first order is returned, so later equal texts are never
        // reached.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        // The same filter as withText, so texts and withText agree on what counts as seen.
        if (view instanceof TextView && view.isShown() && view.getWidth() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
