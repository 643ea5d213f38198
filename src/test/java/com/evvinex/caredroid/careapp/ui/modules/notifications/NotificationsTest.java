/*
 * Signs up through the app against a stub server, then adds a beloved person and an account-level
 * notification on the server, runs the app's sync adapter and checks that the notifications screen
 * shows the notification's text. The order matters: the notification is added after the first sync
 * has finished, so only the sync run here can bring it in, and the beloved's row is read only
 * after that sync. Local helpers poll the main looper, launch an activity from its intent and
 * search the fragment and view trees.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import static org.junit.Assert.assertEquals;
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
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonObject;
import com.walmart.caredroid.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The notifications of the account: one the server made (a helper's news) reaches the phone with
 * a sync and the notifications screen lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private StubServer server;
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNotificationFromTheServerIsListed() throws Exception {
        SignInTest.signUpThroughTheApp(server, "ann@example.com", "secret1");
        Intent main = SignInTest.nextActivity(application);   // the first sync is over
        String miaId = server.addBeloved("ann@example.com", "Mia");
        JsonObject notification = new JsonObject();
        notification.addProperty("html", "Bob joined Mia's care team");
        notification.addProperty("show_in_list", true);
        // Points the notification's avatar at the beloved added just above.
        notification.addProperty("avatar_person_id", miaId);
        server.addAccountRecord("ann@example.com", "notifications", notification);
        // Runs the sync adapter directly, so the new person and notification are stored before the
        // shell starts.
        SignInTest.runTheAppsSyncAdapter(application);
        // The server returned the person's server id, while module actions need the local id of
        // the row the sync created.
        Person mia = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", miaId).queryForFirst();

        // The shell is built from the intent sign-up queued, so it starts as the app would after
        // the first sync.
        MainShellActivity shell = (MainShellActivity) launch(main);
        waitFor(() -> MediaDescriptionCompatApi21.Builder.currentPersonLiveData().getValue() != null);
        // A view action without modal(), so the screen opens inside the shell and is found in the
        // shell's own fragment manager.
        shell.onModuleActionAsked(ModuleUri.performActionView().forPerson(mia.getLocalId()).on("notifications").build());
        waitFor(() -> {
            NotificationsFragment list = find(shell.getSupportFragmentManager(), NotificationsFragment.class);
            return list != null && list.getView() != null && texts(list.getView()).contains("Bob joined Mia's care team");
        });
    }

    /**
     * Joins every TextView's text depth first, each followed by a newline; hidden views count too,
     * and the caller's contains() matches any substring.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Runs the main looper 100 ms between checks and fails with "timed out" after 10 seconds of
     * wall-clock time.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /**
     * Depth-first through child fragment managers; null when no such fragment is attached.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
