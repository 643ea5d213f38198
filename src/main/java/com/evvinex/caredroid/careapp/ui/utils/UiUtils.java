/*
 * Static UI helpers for edit permission, status bar styling, screen metrics and starting syncs.
 * Every sync entry point checks connectivity first. When online it hands the work to SyncService.
 * When offline with an active session it posts a no-internet toast through the shared main-thread
 * handler. When offline with no session it does nothing. Every sync method returns true whatever
 * happened, so callers cannot learn the outcome from it.
 */
package com.evvinex.caredroid.careapp.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.walmart.caredroid.R;

public final class UiUtils {

    /**
     * Bound to the main looper, so work posted here, such as the no-internet toast, runs on the UI
     * thread whatever thread posts it.
     */
    public static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * An item stays editable offline when it is new, even if network edition is currently blocked.
     */
    public static <T extends BaseCachedModel> boolean allowEdition(final T item) {
        return allowNetworkEdition() || item.isNew();
    }

    public static boolean allowNetworkEdition() {
        // Editing is blocked only by the combination of an active session and no connectivity;
        // with no session it is always allowed.
        return (!SessionController.getInstance().isSessionActive()) || NetworkController.getInstance().isOnline();
    }

    public static void applyLightSystemUiBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void applyStatusBarBackground(Window window, int color) {
        // Any exception thrown by these window calls is swallowed, so a failure here never reaches
        // the caller.
        try {
            // The translucent-status flag must be cleared and the draws-system-bar-backgrounds
            // flag added for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Exception ignored) {

        }
    }

    public static boolean fullSync(final Context context) {
        // The primary id 0 is ignored because all=true selects a full sync.
        sync(context, 0, true);
        return true;
    }

    public static DisplayMetrics getRealDisplayMetrics(final Context context) {
        // A copy of the resources' metrics is filled by getRealMetrics, so other readers of the
        // shared object are unaffected.
        final DisplayMetrics metrics = new DisplayMetrics();
        metrics.setTo(context.getResources().getDisplayMetrics());
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Store current dimensions
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;

        // Get new metrics and check if they have been swapped
        display.getRealMetrics(metrics);
        // Metrics count as swapped only when both sizes changed. Resource metrics of 1080 wide by
        // 1920 high against real metrics of 1920 by 1080 are swapped. A real height of 2040 with
        // an unchanged width of 1080 is not swapped.
        final boolean swapped = ((height != metrics.heightPixels)) && (width != metrics.widthPixels);

        // Swap them if needed
        final int realHeight = metrics.heightPixels;
        final int realWidth = metrics.widthPixels;
        // Swapping back keeps the orientation of the resource metrics. In the 1920 by 1080 example
        // the result is 1080 wide by 1920 high.
        metrics.heightPixels = swapped ? realWidth : realHeight;
        metrics.widthPixels = swapped ? realHeight : realWidth;

        return metrics;
    }

    public static int getScreenHeight(final Context context) {
        // Unlike getRealDisplayMetrics, this reads the resource metrics directly, with no
        // real-display adjustment.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean sync(final Context context, final long primaryId) {
        // all=false selects a full sync for just this person.
        sync(context, primaryId, false);
        return true;
    }

    public static boolean syncWithContentType(final Context context, final Integer... contentType) {
        // The null extra can only match the SyncParameters.Argument overload, because null cannot
        // be a long.
        sync(context, null, contentType);
        return true;
    }

    public static void toastNoInternet(final Context context) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                CareDroidToast.makeText(context, R.string.error_no_internet, CareDroidToast.Style.ALERT).show();
            }
        });
    }

    /**
     * There are three outcomes. Online starts the sync. Offline with a session shows the toast.
     * Offline without a session does nothing.
     */
    public static boolean sync(final Context context, final long primaryId, final boolean all) {
        if (NetworkController.getInstance().isOnline()) {
            if (all) {
                SyncService.syncFull(context);
            } else {
                SyncService.syncFullForPerson(context, primaryId);
            }
        } else if (SessionController.getInstance().isSessionActive()) {
            toastNoInternet(context);
        }
        return true;
    }

    /**
     * Syncs only the given content types for one person.
     */
    public static boolean sync(final Context context, final long primaryId, final Integer... contentType) {
        if (NetworkController.getInstance().isOnline()) { // Synchronize
            SyncService.syncPartialForPerson(context, primaryId, contentType);
        } else if (SessionController.getInstance().isSessionActive()) {
            toastNoInternet(context);
        }
        return true;
    }

    /**
     * Same check as the other overloads, but for one content type with an extra argument.
     */
    public static boolean sync(final Context context, final long primaryId, final int contentType, final SyncParameters.Argument extra) {
        if (NetworkController.getInstance().isOnline()) {
            SyncService.syncPartialForPersonWithArguments(context, primaryId, contentType, extra);
        } else if (SessionController.getInstance().isSessionActive()) {
            toastNoInternet(context);
        }
        return true;
    }

    /**
     * Syncs the given content types across everyone rather than one person, passing the optional
     * extra through.
     */
    public static boolean sync(final Context context, final SyncParameters.Argument extra, final Integer... contentType) {
        if (NetworkController.getInstance().isOnline()) {
            SyncService.syncFullForContentWithArguments(context, extra, contentType);
        } else if (SessionController.getInstance().isSessionActive()) {
            toastNoInternet(context);
        }
        return true;
    }

}
