/*
 * Downloads notifications in one pass that is not tied to any parent. While the pass runs, it
 * flags every Notification row as rest_processing. It posts start and then finish events around
 * the API get. On any exception it posts a failed event and hands the error to
 * CareAppException.manageException with the SyncResult. The finally block clears the flag again on
 * every row, whether the pass succeeded or failed.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.NotificationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.NotificationApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.j256.ormlite.stmt.UpdateBuilder;
import lombok.SneakyThrows;

public class NotificationsConnector extends BaseConnector {

    /**
     * Public and created once per connector; sync calls its get with the current session.
     */
    public NotificationApi mApi = new NotificationApi();

    public NotificationsConnector() {
        super(false);
    }

    @Override
    @SneakyThrows
    public void sync(final Context context,
                     final Content content,
                     final Session session,
                     final SyncParameters parameters,
                     final Object parent,
                     final SyncResult syncResult) {

        // The debug line is written only when the CZSync tag is loggable at DEBUG level.
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "NotificationsConnector:sync()");
        }

        // One builder serves both to set and to clear the flag. reset is called before each use so
        // the previous column value and statement are dropped.
        final UpdateBuilder<Notification, Long> updateBuilder = content.getBaseDao(Notification.class).updateBuilder();
        try {
            // Notifying rest processing.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", true);
            // The builder has no where clause, so this update sets rest_processing on every
            // Notification row, not one row.
            content.getBaseDao(Notification.class).update(updateBuilder.prepare());

            // Posting that notification has started.
            EventProvider.BUS.post(NotificationsSyncEvent.start());

            // Processing the sync.
            mApi.get(session);

            // Posting that notification has been finished.
            EventProvider.BUS.post(NotificationsSyncEvent.finish());
        } catch (Exception e) {

            // Notifies that we have encountered an exception while processing proper synchronization.
            EventProvider.BUS.post(NotificationsSyncEvent.failed(
                    new CareAppException("Error while synchronizing notifications.", e)));
            // The catch does not rethrow; after logging, the error goes to manageException
            // together with syncResult.
            BaseModuleConnector.Companion.debugSyncException(e);
            CareAppException.manageException(context, "NotificationsConnector", "Error while synchronizing notifications.", e, syncResult);
        } finally {

            // Disabling rest processing.
            updateBuilder.reset();
            updateBuilder.updateColumnValue("rest_processing", false);
            // This runs on success and on failure, including when the first update itself threw,
            // so the flag is cleared again on every Notification row.
            content.getBaseDao(Notification.class).update(updateBuilder.prepare());
        }
    }

}
