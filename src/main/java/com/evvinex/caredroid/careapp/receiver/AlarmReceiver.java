/*
 * Receives alarm broadcasts and rebuilds the Alarm, first from a serialized string extra and
 * otherwise from the stored LocalNotification whose id comes in a long extra. If neither source
 * yields an alarm, or the database lookup throws, the problem is reported through
 * CareDroidBugReport and the broadcast ends. A non-snoozed alarm that arrives more than one minute
 * before its trigger time is handed back to AlarmManager.rescheduleCurrentAlarm. Otherwise the
 * static AlarmWakeLock is taken, AlertManager notifies, the last trigger time is stamped, the next
 * occurrence is scheduled, and the lock is released.
 */
package com.evvinex.caredroid.careapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Broadcast receiver.<br/>
 * This class is responsible for receiving all alarms allowing to notify user.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    public static final String TAG = AlarmReceiver.class.getSimpleName();

    /**
     * One minute (60,000 ms) of tolerance, so an alarm delivered slightly before its trigger time
     * still fires instead of being rescheduled.
     */
    public static final long EARLY_ALARM_THRESHOLD = TimeUnit.MINUTES.toMillis(1);

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Without an action the broadcast is not treated as an alarm at all.
        if (intent == null || intent.getAction() == null)
        {
            return;
        }

        Alarm alarm;
        // The serialized alarm carried by the intent takes precedence over the database copy.
        final String serializedAlarm = intent.getStringExtra("com.walmart.caredroid.intent.alarm.action.alarm.extra");
        if (!TextUtils.isEmpty(serializedAlarm))
        {
            alarm = Alarm.deserialize(serializedAlarm);
        }
        else
        {
            alarm = null;
        }

        if (alarm == null)
        {
            // When the extra is absent, -1 is the id that gets looked up.
            final long id = intent.getLongExtra("com.walmart.caredroid.intent.alarm.action.extra", -1L);
            try
            {
                // The alarm is rebuilt from the info string stored on the LocalNotification row.
                LocalNotification localNotification =
                        ((LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class)).queryForId(id);
                if (localNotification != null)
                {
                    alarm = Alarm.deserialize(localNotification.getInfo());
                }
            }
            catch (Exception e)
            {
                // A failed database lookup is reported and ends the broadcast without an alarm.
                getAlarmException(id);
                CareDroidBugReport.report(e);
                return;
            }
        }

        if (alarm == null)
        {
            // Reached when both the intent and the database gave nothing; the report carries the
            // id and whatever parcelable is stored under the alarm extra key.
            getAlarmException(intent.getLongExtra("com.walmart.caredroid.intent.alarm.action.extra", -1L),
                    intent.getParcelableExtra("com.walmart.caredroid.intent.alarm.action.alarm.extra"));
            return;
        }

        final String fmt = "Alarm received (id=%d) : %s";
        final String log = String.format(fmt, alarm.mId, alarm.toString());

        /** Check if the alarm is allowed to trigger or not. */
        boolean shouldNotify = false;
        // Snoozed alarms skip the timing check and always notify.
        if (!alarm.mIsSnoozed)
        {
            final long triggerTime = alarm.mTriggerTime;
            final long now = System.currentTimeMillis();
            final long delta = now - triggerTime;
            // Example: trigger at 10:00:00 and now 09:59:30 gives delta = -30,000 ms, |delta| <
            // 60,000, so it fires; now 09:58:00 gives -120,000 ms and it is rescheduled; any delta
            // of 0 or more fires.
            final boolean isLateButNotTooEarly = delta > 0 || Math.abs(delta) < EARLY_ALARM_THRESHOLD;
            shouldNotify = isLateButNotTooEarly;
        }
        else
        {
            shouldNotify = true;
        }

        if (!shouldNotify)
        {
            // An early alarm is put back on the schedule for its own trigger time and nothing is
            // shown.
            AlarmManager.rescheduleCurrentAlarm(alarm, context);
            return;
        }

        /** If we are here we are allowed to alarm the user, so let's do it. */
        AlarmWakeLock.acquireCpuWakeLock(context);
        // The CPU wake lock acquired just above keeps the device awake while the user is alerted.
        AlertManager.get().notify(alarm);

        /** After notifying the user, reschedule the next one or delete if needed. */
        final long now = System.currentTimeMillis();
        // Stamped before scheduleNextAlarm, so that call sees the time of this firing.
        alarm.mLastTriggerTime = now;

        AlarmManager.scheduleNextAlarm(alarm, context);

        // Releases the lock taken before notifying and clears the shared field.
        AlarmWakeLock.releaseCpuLock();
    }

    private static void getAlarmException(final long alarmId)
    {
        final String log = "Failed to get the alarm information : id=" + alarmId;
    }

    /**
     * Formats the id and parcelable with the default locale and reports them as a new Exception.
     */
    private static void getAlarmException(final long alarmId, final Parcelable alarm)
    {
        final String fmt = "Failed to find Alarm in intent or database. Alarm ID: %d | Alarm %s";
        final String log = String.format(Locale.getDefault(), fmt, alarmId, alarm);

        CareDroidBugReport.report(new Exception(log));
    }

    /**
     * Holds at most one wake lock in a static field shared by every receiver call; acquiring while
     * one is held does nothing, and release nulls the field so the next acquire creates a fresh
     * lock.
     */
    public static class AlarmWakeLock
    {
        public static PowerManager.WakeLock sCpuWakeLock;

        private static void acquireCpuWakeLock(Context context)
        {
            if (sCpuWakeLock != null)
            {
                return;
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen on, ACQUIRE_CAUSES_WAKEUP turns it on as soon as the
            // lock is acquired, and ON_AFTER_RELEASE keeps it lit briefly after release.
            sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "AlarmWakeLock");
            sCpuWakeLock.acquire();
        }

        private static void releaseCpuLock()
        {
            if (sCpuWakeLock != null)
            {
                sCpuWakeLock.release();
                // Clearing the reference lets the next acquireCpuWakeLock build a new lock instead
                // of returning early.
                sCpuWakeLock = null;
            }
        }
    }
}
