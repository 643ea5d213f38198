/*
 * Moves the handling of system broadcasts off the main thread: processBroadcastIntent wraps the
 * original intent as EXTRA_INTENT of an ACTION_BROADCAST intent and starts this IntentService,
 * whose worker thread unwraps it and dispatches on the original action. Storage low and storage ok
 * update StorageController; boot schedules alerts; a time zone change recomputes every stored
 * calendar event and sample and then reschedules alerts; time and locale changes reschedule
 * alerts; connectivity changes update NetworkController. Each dispatch is bracketed by
 * NotificationManagerExt's start and stop of foreground mode, and time and time zone changes also
 * bump counters in DebugPrefs.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.StorageController;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.utils.ContextUtils;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.evvinex.caredroid.networksupport.NetworkController;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This service is used to process broadcast messages without blocking main thread.
 */
public class PlatformReceiverProcessorService extends IntentService
{
    public static final String TAG = PlatformReceiverProcessorService.class.getSimpleName();

    private static final long CONNECTIVITY_RECEIVER_WAIT_TIMEOUT = TimeUnit.SECONDS.toMillis(90);

    /**
     * Action of the wrapper intent; onHandleIntent ignores any intent carrying a different action.
     */
    public static final String ACTION_BROADCAST = Authorities.createAction("broadcast");

    //region public helper methods
    public PlatformReceiverProcessorService()
    {
        super(PlatformReceiverProcessorService.class.getName());
        // If the process dies before onHandleIntent returns, the system restarts the service and
        // redelivers the most recent intent.
        setIntentRedelivery(true);
    }
    //endregion

    //region helper methods
    public static void processBroadcastIntent(final Context context, final Intent intent)
    {
        final Intent i = new Intent(context, PlatformReceiverProcessorService.class);
        i.setAction(ACTION_BROADCAST);
        // The original broadcast rides along as a parcelable extra and is read back in
        // onHandleIntent.
        i.putExtra(Intent.EXTRA_INTENT, intent);
        ContextUtils.startService(context, i);
    }
    //endregion

    //region Intent service overrides
    @Override
    public void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && ACTION_BROADCAST.equals(action))
            {
                // The original platform intent decides which branch below runs.
                final Intent platformIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                final String platformAction = platformIntent.getAction();

                // Foreground mode is started before any work and stopped after the dispatch.
                NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);
                if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(platformAction))
                {
                    // True marks storage as low; the ACTION_DEVICE_STORAGE_OK branch passes false.
                    StorageController.getInstance().update(true);
                }
                else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(platformAction))
                {
                    StorageController.getInstance().update(false);
                }
                else if (Intent.ACTION_BOOT_COMPLETED.equals(platformAction))
                {
                    // After boot, alerts are scheduled again.
                    AlertManager.get().schedule();
                }
                else if (Intent.ACTION_TIMEZONE_CHANGED.equals(platformAction))
                {
                    // The stored time zone setting is updated before the events and samples are
                    // recomputed.
                    SettingsUtils.updateTimeZone();
                    // Update all calendar events
                    try
                    {
                        final CalendarEventDao calendarEventDao = (CalendarEventDao)
                                Content.get().getBaseDao(CalendarEvent.class);
                        final List<CalendarEvent> list = calendarEventDao.queryForAll();
                        // Each event recomputes its time data and is written back one by one; an
                        // exception stops the loop, is reported, and the sample update below still
                        // runs because it has its own try block.
                        if (list != null && list.size() > 0)
                        {
                            for (final CalendarEvent calendarEvent : list)
                            {
                                calendarEvent.computeTimeMetaDatas();
                                calendarEventDao.update(calendarEvent);
                            }
                        }
                    }
                    catch (final Exception e)
                    {
                        CareDroidBugReport
                                .report("Failed to update calendar events when the timezone changed", e);
                    }

                    // Update samples
                    try
                    {
                        final SampleDao sampleDao = (SampleDao) Content.get().getBaseDao(Sample.class);
                        final List<Sample> samples = sampleDao.queryForAll();

                        if (samples != null)
                        {
                            for (final Sample sample : samples)
                            {
                                // Same pattern for samples: recompute, then write each row back.
                                sample.computeTime();
                                sampleDao.update(sample);
                            }
                        }
                    }
                    catch (final Exception e)
                    {
                        CareDroidBugReport
                                .report("Failed to update samples when the timezone changed", e);
                    }

                    // Alerts are rescheduled only after events and samples hold their recomputed
                    // times.
                    AlertManager.get().unscheduleAndSchedule();

                    // Update debug pref
                    final DebugPrefs dp = DebugPrefs.get();
                    final int count = dp.getInt("TIMEZONE_CHANGED");
                    // Counter bump, for example 2 becomes 3; apply writes the preference
                    // asynchronously.
                    dp.getEditor().putInt("TIMEZONE_CHANGED", count + 1).apply();
                }
                else if (Intent.ACTION_TIME_CHANGED.equals(platformAction))
                {
                    // A manual clock change reschedules alerts without touching stored events or
                    // samples.
                    AlertManager.get().unscheduleAndSchedule();

                    // Update debug pref
                    final DebugPrefs dp = DebugPrefs.get();
                    final int count = dp.getInt("TIME_CHANGED");
                    dp.getEditor().putInt("TIME_CHANGED", count + 1).apply();
                }
                else if (Intent.ACTION_LOCALE_CHANGED.equals(platformAction))
                {
                    AlertManager.get().unscheduleAndSchedule();
                }
                else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(platformAction))
                {
                    NetworkController.getInstance().update();
                }

                // Reached for every ACTION_BROADCAST intent, whichever branch ran or none.
                NotificationManagerExt.getInstance().stopForegroundIfNeeded(this);
            }
        }
    }
    //endregion
}
