/*
 * Sets and cancels exact system alarms that broadcast to AlarmReceiver. One instance is created
 * lazily and keeps the application context. Both methods build the broadcast PendingIntent from
 * the same action, component and request code. Android matches PendingIntents by these and ignores
 * extras, so cancelAlarm reaches the alarm that setAlarm registered. Both hold this class's own
 * sLock.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bugsnag.android.Bugsnag;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class Scheduler {

	public static final Object sLock = new Object();
	public static Scheduler sInstance;

	public final Context mContext;

	public static Scheduler get(Context context) {
		synchronized (sLock) {
			if (sInstance == null) {
				// The application context is stored, so no Activity is kept alive. The first
				// caller's context wins, and later arguments are ignored.
				sInstance = new Scheduler(context.getApplicationContext());
			}
			return sInstance;
		}
	}

	public Scheduler(Context context) {
		mContext = context;
	}

	public void cancelAlarm(int requestCode) {
		synchronized (sLock) {

			final Context context = mContext;
			final android.app.AlarmManager alarmManager =
					(android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Rebuild the pending intent with the same request code to cancel the alarm.
			final Intent intent = new Intent("com.walmart.caredroid.intent.alarm.action.trigger");
			intent.setClass(context, AlarmReceiver.class);
			// The flags differ only by device maker. Either way the PendingIntent matches the one
			// built by setAlarm for the same request code.
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				requestCode,
				intent,
				PlatformUtils.isDeviceSamsung() ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT
			);

			alarmManager.cancel(pendingIntent);
		}
	}

	public final void setAlarm(Alarm alarm) {
		synchronized (sLock) {
			alarm.mEnableLog = true;

			long targetTimeMs;

			// A snoozed alarm fires at its stored snooze time. Otherwise the time is recomputed
			// with calculateTriggerTime rather than read from mTriggerTime.
			if (alarm.mIsSnoozed) {
				targetTimeMs = alarm.mSnoozedTriggerTime;
			}
			else {
				targetTimeMs = alarm.calculateTriggerTime().getMillis();
			}

			final Context context = mContext;
			final android.app.AlarmManager alarmManager =
					(android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			final Intent intent = new Intent("com.walmart.caredroid.intent.alarm.action.trigger");
			intent.putExtra("com.walmart.caredroid.intent.alarm.action.alarm.extra", alarm.serialize());
			intent.setClass(context, AlarmReceiver.class);

			final int requestCode = alarm.mRequestCode;
			// A zero code is only recorded as a breadcrumb and the alarm is still set, which is
			// why cleanupAlarms cancels code 0.
			if (requestCode == 0) {
				Bugsnag.leaveBreadcrumb("setAlarm() - attempted to set an alarm with requestCode: "
						+ requestCode);
			}
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				requestCode,
				intent,
				PlatformUtils.isDeviceSamsung() ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT
			);

			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device, even in idle mode. A
			// later call with an equal PendingIntent replaces this alarm.
			alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, targetTimeMs, pendingIntent);
		}
	}
}
