package com.evvinex.caredroid.careapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * Intent helpers: restarting the app, opening links, starting services.
 */
public final class IntentUtils {
    private static final String TAG = "IntentUtils";

    private IntentUtils() {
    }

    /**
     * Builds the intent opening the activity of the app in the app's task, started if none runs.
     *
     * @param resume true to put the activity on top of the task the app already has, closing an
     *               instance of it already there and all above it, false to start it over in a cleared task
     */
    public static Intent createRestartAppIntent(Context context, Class<? extends Activity> activityClass, boolean resume) {
        final Intent intent = new Intent(context, activityClass);
        if (resume) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * @return true when an activity can handle the intent.
     */
    public static boolean isIntentSupported(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Opens the url in the browser.
     */
    public static void launchBrowserIntent(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No browser to open " + url, e);
        }
    }
}
