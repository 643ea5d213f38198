/*
 * IntentService that, on ACTION_NOTIFY, sets notified to true on every stored Notification row
 * where it is still false, using one UPDATE statement built with ORMLite's UpdateBuilder. Null
 * intents and any other action do nothing, and an SQLException is reported instead of thrown.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Intent;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

/**
 * This service marks the stored notifications as notified.
 */
public class PushNotificationService extends IntentService
{
    public static final String TAG = PushNotificationService.class.getSimpleName();

    public static final String ACTION_NOTIFY = Authorities.createAction("mark_notify");

    public static final int REQUEST_CODE = Authorities.createRequestId(PushNotificationService.TAG, "request");

    //region public helper methods
    public PushNotificationService()
    {
        super(TAG);
    }
    //endregion

    //region Intent service overrides
    @Override
    public void onHandleIntent(final Intent intent)
    {
        // A null intent becomes an empty action, which never equals ACTION_NOTIFY.
        final String action = intent == null ? "" : intent.getAction();
        if (ACTION_NOTIFY.equals(action))
        {
            /** Mark notify attribute. */
            try
            {
                final NotificationDao notificationDao = (NotificationDao) Content.get().getBaseDao(Notification.class);
                final UpdateBuilder<Notification, Long> updateBuilder = notificationDao.updateBuilder();
                // Sets the column on matching rows without loading any Notification objects.
                updateBuilder.updateColumnValue("notified", true);
                // The filter limits the update to rows not yet notified, so rows already true are
                // not rewritten.
                updateBuilder.where().eq("notified", false);

                // Runs the single UPDATE; the returned row count is not used.
                updateBuilder.update();
            }
            catch (final SQLException e)
            {
                CareDroidBugReport.report("Failed to mark all notifications as notified", e);
            }
        }
    }
    //endregion
}
