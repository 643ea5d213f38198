/*
 * Runs the app end to end under Robolectric. It starts a stub server, points the app's settings at
 * it by reflection, and launches the launcher intent with an optional deep link. It then keeps
 * launching each activity that the current one starts, until none follows within ten seconds, and
 * draws the last activity's decor view to a PNG. StartTest reuses launch and waitForNextActivity.
 */
package com.evvinex.caredroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start command (not one of the tests): starts the app under Robolectric as Android
 * would, with the Application and the launcher activity that the manifest names, against the stub
 * server on this machine; follows the activities it opens, and saves a picture of the last screen.
 *
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
 *       [-Dstart.uri=caredroid://...] [-Dstart.png=target/screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl then gives the address it got.
        StubServer server = StubServer.start(0);
        try {
            Application application = RuntimeEnvironment.getApplication();
            // The app's own server address setting, as the debug screen saves it.
            Object settings = Class.forName("com.evvinex.caredroid.careapp.controller.SettingsController")
                    .getMethod("getInstance").invoke(null);
            // Set before the first launch, so the app's first requests use the stub address.
            settings.getClass().getMethod("setDomain", String.class).invoke(settings, server.baseUrl());

            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            String uri = System.getProperty("start.uri", "");
            // An empty start.uri, the default, leaves the launcher intent without data.
            if (!uri.isEmpty()) {
                intent.setData(Uri.parse(uri));
            }
            Activity activity = launch(intent);
            // Each activity that the current one starts is opened in turn, as Android would.
            for (Intent next = waitForNextActivity(application); next != null; next = waitForNextActivity(application)) {
                activity = launch(next);
            }
            save(activity.getWindow().getDecorView(), System.getProperty("start.png", "target/screen.png"));
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Lets the main looper and the app's background work run until an activity is started. */
    static Intent waitForNextActivity(Application application) throws InterruptedException {
        // Gives up after ten seconds of real time. Each round, idleFor advances the main looper by
        // 100 ms of virtual time, and the 50 ms sleep leaves real time for background threads.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity takes the intent off Robolectric's record, so each started
            // activity is returned only once.
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void save(View root, String path) throws Exception {
        // A view that was never laid out has zero size, and the minimum of 1 by 1 keeps
        // createBitmap from rejecting it.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen of " + root.getContext().getClass().getSimpleName() + " to " + path);
    }
}
