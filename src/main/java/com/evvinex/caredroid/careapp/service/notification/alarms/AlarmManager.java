/*
 * Manages alarm reminders for entities. Each alarm is stored as a serialized Alarm in a
 * LocalNotification row of type TYPE_ALARM, and a matching system alarm is set through Scheduler.
 * registerAlarm creates the row, or merges it with the stored one, before saving.
 * scheduleUpcomingAlarms then sets the alarms that share the earliest future trigger time.
 * Snoozing, rescheduling, unregistering and cleanup cancel system alarms by request codes derived
 * from the row's entity type and id. Most methods hold sLock so that reading and writing the rows
 * does not interleave.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import app.helpers.AppHelper;

public class AlarmManager {

	public static final Object sLock = new Object();

	/**
	 * The request code is the hash of a string built from the entity class and id, with "snoozed"
	 * appended for the snoozed variant. Normal and snoozed alarms of one entity therefore get
	 * separate system alarms.
	 */
	public static int calculateNotificationHashCode(String entityId, String entityClass, boolean snoozed) {
		return AppHelper.newBuilderTwoStrings(entityClass, entityId).append(snoozed ? "snoozed" : "").toString().hashCode();
	}

	/**
	 * Cancels every stored alarm, deletes the alarm notifications from the database and schedules the alarms again.
	 *
	 * @param context      The owner Context
	 */
	public static void cleanupAlarms(Context context) {

		List<LocalNotification> alarmedNotifications = LocalNotificationQuery.getNotifications(LocalNotification.TYPE_ALARM);

		if (alarmedNotifications == null || alarmedNotifications.size() == 0) {
			return;
		}

		for (LocalNotification localNotification : alarmedNotifications) {
			// These codes match the ones updateNotification stores in mRequestCode, so they cancel
			// the system alarms that setAlarm registered for the row.
			int normalRequestCode = calculateNotificationHashCode(localNotification, false);
			int snoozedRequestCode = calculateNotificationHashCode(localNotification.getEntityId(),
			                                                       localNotification.getEntityType(), true);
			int alarmHash = localNotification.hashCode();
			Scheduler.get(context).cancelAlarm(normalRequestCode);
			Scheduler.get(context).cancelAlarm(snoozedRequestCode);
			Scheduler.get(context).cancelAlarm(alarmHash);
		}

		// setAlarm still registers an alarm when the request code is 0, so code 0 is cancelled
		// separately here.
		Scheduler.get(context).cancelAlarm(0);

		LocalNotificationDao localDao =
				Content.get().getBaseDao(LocalNotification.class);
		try
		{
			DeleteBuilder<LocalNotification, Long> deleteBuilder = localDao.deleteBuilder();
			deleteBuilder.where().eq("type", LocalNotification.TYPE_ALARM);
			localDao.delete(deleteBuilder.prepare());
		}
		catch (SQLException ex)
		{
			CareDroidBugReport.report("Failed to delete all notifications from db.", ex);
		}

		// Set the alarms again for the next notification.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// On the main thread the rescheduling is queued as a background task; on any other
			// thread it runs directly.
			new RescheduleAlarmTask().executeSerial();
		}
		else {
			AlertManager.get().unscheduleAndSchedule();
		}

		// Reset the alert manager's preferences.
		OneShotLocalAlertManager.getInstance().mPrefs.edit().clear().commit();
	}

	public static void ensureValidEntity(String entityId, Class<? extends Reminder> entityClazz) {

		// getCanonicalName() is null for anonymous and local classes, and TextUtils.isEmpty treats
		// null as empty, so such classes are rejected. A null entityClazz fails with a
		// NullPointerException.
		if (TextUtils.isEmpty(entityId) || TextUtils.isEmpty(entityClazz.getCanonicalName())) {
			throw new IllegalArgumentException("Failed to retrieve alarm parameters. ID: "
			                                   + entityId + " | EntityClazz: " + entityClazz);
		}
	}

	public static void registerAlarm(Alarm alarm, Class<? extends Reminder> entityClazz, String entityId, int requestCode) {
		synchronized (sLock) {
			ensureValidEntity(entityId, entityClazz);

			LocalNotification localNotification = LocalNotificationQuery.getNotification(entityClazz, entityId);

			// A row without serialized info is handled like a missing one, and a fresh TYPE_ALARM
			// row is inserted.
			if (localNotification == null || TextUtils.isEmpty(localNotification.getInfo())) {
				localNotification = new LocalNotification();
				localNotification.setType(LocalNotification.TYPE_ALARM);
				localNotification.setEntityId(entityId);
				localNotification.setEntityType(entityClazz.getCanonicalName());
				LocalNotificationDao localDao = Content.get().getBaseDao(LocalNotification.class);
				try {
					localDao.create(localNotification);
				}
				catch (SQLException ex) {
					CareDroidBugReport.report("Failed to query DB", ex);
				}
			}
			else {
				// The notification already exists: keep its last trigger time and an active snooze.
				final Alarm localAlarm = Alarm.deserialize(localNotification.getInfo());

				final long lastTriggerTime = localAlarm.mLastTriggerTime;
				// A stored last trigger time later than now is discarded as 0, and a past one is
				// carried over to the new alarm.
				if (lastTriggerTime > System.currentTimeMillis()) {
					// A last trigger time in the future is reset.
					alarm.mLastTriggerTime = 0;
				}
				else {
					alarm.mLastTriggerTime = lastTriggerTime;
				}
				// Keep a snooze that has not expired yet.
				final boolean isSnoozed = localAlarm.mSnoozedTriggerTime > System.currentTimeMillis();
				if (isSnoozed) {
					alarm.setSnoozed(true);
					alarm.mSnoozedTriggerTime = localAlarm.mSnoozedTriggerTime;
				}
			}

			String lastTriggerInfo = "Get last trigger time=" + alarm.mLastTriggerTime
					+ " (" + new DateTime(alarm.mLastTriggerTime) + ")";
			alarm.mTriggerTime = alarm.calculateTriggerTime().getMillis();
			// mId ties the alarm to its row, because updateNotification looks the row up by this
			// id.
			alarm.mId = localNotification.getLocalId();
			// scheduleUpcomingAlarms uses mAlarmHash to skip duplicates that share a trigger time.
			alarm.mAlarmHash = requestCode;
			LocalNotificationQuery.updateNotification(alarm);
		}
	}

	public static void rescheduleCurrentAlarm(Alarm alarm, Context context) {
		// setAlarm reuses mRequestCode, so cancelling first makes the new alarm replace the old
		// one.
		Scheduler.get(context).cancelAlarm(alarm.mRequestCode);
		Scheduler.get(context).setAlarm(alarm);
	}

	public static void scheduleNextAlarm(Alarm alarm, Context context) {

		// Save the time it triggered in the database if it is recurrent.
		if (alarm.isRecurrent()) {
			// A snoozed alarm's mRequestCode is the snoozed code, so this cancels the pending
			// snooze alarm. The update below stores the normal code again.
			if (alarm.mIsSnoozed) {
				Scheduler.get(context).cancelAlarm(alarm.mRequestCode);
			}
			alarm.mLastTriggerTime = System.currentTimeMillis();
			alarm.setSnoozed(false);
			LocalNotificationQuery.updateNotification(alarm);
		}
		new RescheduleAlarmTask().executeSerial(); // Set the alarms again for the next notification.
	}

	public static void scheduleSnooze(Alarm alarm, Context context) {
		alarm.setSnoozed(true);
		// The snooze lasts 600 * 1000 ms, which is 10 minutes. setSnoozed runs before the update
		// so that updateNotification derives the snoozed request code that setAlarm then uses.
		alarm.mSnoozedTriggerTime = System.currentTimeMillis() + 600 * 1000;
		LocalNotificationQuery.updateNotification(alarm);
		Scheduler.get(context).setAlarm(alarm);
	}

	/**
	 * Schedules the upcoming alarms that share the earliest trigger time.
	 *
	 * @param context     The owner Context.
	 * @param alarms      The list of alarms.
	 */
	public static void scheduleUpcomingAlarms(Context context, List<LocalNotification> alarms) {

		synchronized (sLock) {

			List<Alarm> upcomingAlarms = new ArrayList<>();
			long now = System.currentTimeMillis();
			long shortestTriggerTime = Long.MAX_VALUE;
			int shortestTriggerHash = Integer.MIN_VALUE;

			for (LocalNotification localNotification : alarms) {
				final Alarm alarm = Alarm.deserialize(localNotification.getInfo());
				if (alarm == null || alarm.mTriggerTime == 0) {
					// Skip alarms without a trigger time.
					continue;
				}
				// now - trigger <= 0 keeps only alarms due at or after now.
				final boolean isNotPassed = now - alarm.mTriggerTime <= 0;
				final boolean isEarliestTimeFound = shortestTriggerTime > alarm.mTriggerTime;
				final boolean isSameTrigger = shortestTriggerTime == alarm.mTriggerTime;
				// The comparison is only against the hash of the alarm that set the current
				// earliest time. For example, with now=1000 and alarms (5000,A), (5000,B),
				// (5000,A), the first A is kept, B is added and the second A is skipped.
				final boolean isAlarmNew = shortestTriggerHash != alarm.mAlarmHash;
				if (isNotPassed) {
					if (isEarliestTimeFound) {
						shortestTriggerTime = alarm.mTriggerTime;
						shortestTriggerHash = alarm.mAlarmHash;
						upcomingAlarms.clear();
						upcomingAlarms.add(alarm);
					}
					else if (isSameTrigger && isAlarmNew) {
						upcomingAlarms.add(alarm);
					}
				}
			}

			// Only the alarms with the earliest future trigger time are set here. Later ones are
			// set when a later pass runs after these fire.
			for (Alarm alarm : upcomingAlarms) {
				Scheduler.get(context).setAlarm(alarm);
			}
		}
	}

	public static boolean unregisterAlarm(Context context, Class<? extends Reminder> entityClazz, String entityId) {
		synchronized (sLock) {
			ensureValidEntity(entityId, entityClazz);
			LocalNotification localNotification = LocalNotificationQuery.getNotification(entityClazz, entityId);

			// Returns true only when the row exists and its delete removed at least one row. A
			// missing row or a failed delete gives false.
			if (localNotification != null) {
				// Both the normal and the snoozed codes are cancelled, so no system alarm stays set
				// for the entity.
				int requestCode = calculateNotificationHashCode(localNotification.getEntityId(),
				                                                localNotification.getEntityType(),
				                                                false);
				Scheduler.get(context).cancelAlarm(requestCode);
				Scheduler.get(context).cancelAlarm(calculateNotificationHashCode(localNotification, true));
				return LocalNotificationQuery.deleteNotification(localNotification);
			}
		}
		return false;
	}

	public static void unscheduleAll(Context context) {
		synchronized (sLock) {
			List<LocalNotification> alarmedNotifications = LocalNotificationQuery.getNotifications(LocalNotification.TYPE_ALARM);

			if (alarmedNotifications != null && alarmedNotifications.size() != 0) {
				// Only the normal request codes are cancelled, and the rows stay in the database.
				for (LocalNotification localNotification : alarmedNotifications) {
					int normalRequestCode = calculateNotificationHashCode(localNotification, false);
					Scheduler.get(context).cancelAlarm(normalRequestCode);
				}
			}
		}
	}

	public static int calculateNotificationHashCode(LocalNotification localNotification, boolean isSnoozed) {
		return calculateNotificationHashCode(localNotification.getEntityId(), localNotification.getEntityType(), isSnoozed);
	}

	public static class RescheduleAlarmTask extends EnhancedAsyncTask<Void, Void, Void>
	{
		public RescheduleAlarmTask() {
			super(null);
		}

		@Override
		public Void doInBackground(Void... params) {
			// Runs the full unschedule-and-schedule pass off the calling thread. cleanupAlarms and
			// scheduleNextAlarm queue it through executeSerial.
			AlertManager.get().unscheduleAndSchedule();
			return null;
		}
	}

}
