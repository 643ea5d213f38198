/*
 * actionLogout starts the service with ACTION_LOGOUT, and IntentService runs onHandleIntent on its
 * worker thread, one intent at a time. The sync is told to log out before
 * SessionApi.unauthenticate runs, and the finally block pairs the foreground start with a stop.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.utils.ContextUtils;

/**
 * Signs the user out in the background, for when the session is found invalid while no screen
 * can run the sign-out (the activity is paused): a running sync is told to stop and log out, then
 * the session and the user's data are removed (SessionApi.unauthenticate).
 */
public class UnauthenticationService extends IntentService {

    public static final String TAG = UnauthenticationService.class.getSimpleName();

    /**
     * onHandleIntent acts only on this exact action; any other intent, or a null one, just gets
     * the foreground start and stop.
     */
    public static final String ACTION_LOGOUT = "com.walmart.caredroid.intent.unauthentication.action.logout";

    public UnauthenticationService() {
        super(TAG);
    }

    public static void actionLogout(Context context) {
        final Intent intent = new Intent(context, UnauthenticationService.class);
        intent.setAction(ACTION_LOGOUT);
        ContextUtils.startService(context, intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Runs before the null check, so even a null intent gets the foreground start; the finally
        // block stops it whether or not the log-out throws.
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);
        try {
            if (intent != null && ACTION_LOGOUT.equals(intent.getAction())) {
                // The sync is told to stop and log out before the session is removed.
                SyncService.enforceState(SyncAdapter.EnforceState.ENFORCE_LOG_OUT);
                SessionApi.unauthenticate(getApplicationContext(), TAG);
            }
        } finally {
            NotificationManagerExt.getInstance().stopForegroundIfNeeded(this);
        }
    }
}
