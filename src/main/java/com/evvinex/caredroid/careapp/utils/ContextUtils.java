/*
 * Starts services through ContextCompat, so callers need no version check; before Android O this
 * is a plain startService.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Context helpers.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * Starts the service; from Android O on as a foreground service, which puts itself in the
     * foreground when it starts (see NotificationManagerExt.startForegroundIfNeeded).
     */
    public static void startService(Context context, Intent intent) {
        // On Android O and later the service must call startForeground soon after it starts, or
        // the system stops it with an error.
        ContextCompat.startForegroundService(context, intent);
    }
}
