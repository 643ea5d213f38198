/*
 * Runs ORMLite reads and writes on LocalNotification rows for the alarm code. Every method reports
 * an SQLException to the bug reporter instead of throwing it. Failed lookups return null or false,
 * and callers check for these. Rows are matched by entity type and id, by type with non-null info,
 * or by _id for updates. updateNotification also derives the alarm's request code from the row
 * before storing the serialized alarm.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import com.bugsnag.android.Bugsnag;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import app.helpers.AppHelper;

public class LocalNotificationQuery {

	public static boolean deleteNotification(LocalNotification localNotification) {
		boolean isDeleted = false;
		LocalNotificationDao localDao = Content.get().getBaseDao(LocalNotification.class);
		try {
			// delete returns the number of removed rows, so 0 (row already gone) gives false.
			final int nbNotificationDeleted = localDao.delete(localNotification);
			isDeleted = nbNotificationDeleted > 0;
		}
		catch (SQLException ex) {
			CareDroidBugReport.report("Failed to query DB", ex);
		}
		return isDeleted;
	}

	public static LocalNotification getNotification(Class<? extends Reminder> entityClazz, String entityId) {
		LocalNotification localNotification = null;
		try
		{
			// The class is matched by canonical name, as registerAlarm stores it. queryForFirst
			// returns null when nothing matches and takes the first row when several do.
			localNotification = queryBuilder().where()
			           .eq("entity_type", entityClazz.getCanonicalName())
					   .and()
			           .eq("entity_id", entityId)
			           .queryForFirst();
		}
		catch (SQLException ex)
		{
			CareDroidBugReport.report("Failed to query DB", ex);
		}
		return localNotification;
	}

	public static List<LocalNotification> getNotifications(int type) {
		List<LocalNotification> localNotifications = null;
		try {
			// Rows with null infos are excluded, so the callers can deserialize every row
			// returned. On SQL failure the result is null.
			localNotifications = queryBuilder()
			           .where()
			           .isNotNull("infos")
			           .and()
			           .eq("type", type)
			           .query();
		}
		catch (SQLException ex)	{
			CareDroidBugReport.report("Failed to query DB", ex);
		}
		return localNotifications;
	}

	public static QueryBuilder<LocalNotification, Long> queryBuilder() {
		return AppHelper.queryBuilderFor(LocalNotification.class);
	}

	public static boolean updateNotification(Alarm alarm) {
		boolean success = false;

		LocalNotification localNotification = null;
		try {
			localNotification = queryBuilder().where()
			           .eq("_id", alarm.mId)
					   .and()
					   .eq("type", LocalNotification.TYPE_ALARM)
			           .queryForFirst();
		}
		catch (SQLException ex) {
			CareDroidBugReport.report("Failed to query DB", ex);
		}

		if (localNotification != null) {
			// The code comes from the row's stored entity type and id plus the alarm's current
			// snooze flag, so that flag must be set before this call. mRequestCode is assigned
			// before serialize() runs.
			int requestCode = AlarmManager.calculateNotificationHashCode(localNotification, alarm.mIsSnoozed);
			alarm.mRequestCode = requestCode;
			localNotification.setInfo(alarm.serialize());

			LocalNotificationDao localDao = Content.get().getBaseDao(LocalNotification.class);
			try {
				success = localDao.update(localNotification) > 0;
			}
			catch (SQLException ex) {
				CareDroidBugReport.report("Failed to query DB", ex);
			}
		}
		else {
			// When no alarm row has this id, nothing is written and false is returned.
			Bugsnag.leaveBreadcrumb("updateNotification failed to find an existing local notification for the "
			                          + "specified alarm.");
		}

		return success;
	}
}
