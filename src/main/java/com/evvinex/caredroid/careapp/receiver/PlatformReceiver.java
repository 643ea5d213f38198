/*
 * onReceive forwards the context and intent unchanged, for every intent the receiver gets, and
 * filters nothing itself.
 */
package com.evvinex.caredroid.careapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.careapp.service.PlatformReceiverProcessorService;

/**
 * Receives the platform's broadcasts named in the manifest (boot, time, time zone, locale and
 * storage changes) and hands each to PlatformReceiverProcessorService, which does the work off the
 * main thread.
 */
public class PlatformReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // onReceive runs on the main thread and should return quickly, so the work is handed off
        // here rather than done here.
        PlatformReceiverProcessorService.processBroadcastIntent(context, intent);
    }
}
