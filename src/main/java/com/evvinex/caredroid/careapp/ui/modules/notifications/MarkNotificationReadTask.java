/*
 * Marks notifications read in the local database in the background, then advances the highest read
 * sequence stored in the singleton settings row and starts a partial sync when that value changes.
 * doInBackground takes an optional notification id as its first parameter; with none, every
 * notification is confirmed. SQL errors are reported and swallowed, and doInBackground returns
 * null on both paths. onPostExecute then calls the listener, which is held only through a weak
 * reference.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.utils.task.AsyncContextTask;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class MarkNotificationReadTask extends AsyncContextTask<Object, Void, Object>
{
    //============================================================================================
    // Listener
    //============================================================================================

    public interface Listener
    {
        public void onNotificationsMarkedAsRead();
    }

    /**
     * Weak so a running task does not keep the listener, usually the fragment, alive; if it has
     * been collected, nothing is called back.
     */
    public final WeakReference<Listener> mListenerRef;
    public MarkNotificationReadTask(final Context context,
                                    final Listener listener)
    {
        super(context);
        mListenerRef = new WeakReference<Listener>(listener);
    }

    @Override
    public Object doInBackground(final Object[] params)
    {
        //============================================================================================
        // MARK NOTIFICATION AS READ
        //============================================================================================

        final String notificationId = params.length > 0? (String) params[0] : null;
        try
        {
            final Content content = Content.get();

            //============================================================================================
            // MARK NOTIFICATIONS READ LOCALLY
            //============================================================================================

            final NotificationDao notificationDao = (NotificationDao) content.getBaseDao(Notification.class);
            // <> Set notified = true on all notifications.
            UpdateBuilder<Notification, Long> builder = notificationDao.updateBuilder();
            // No where clause has been added yet, so this update sets notified on every
            // notification row.
            builder.updateColumnValue("notified", true);
            builder.update();

            // <> Set confirmed = true on the given notification, or on all of them when no id is given.
            builder.updateColumnValue("confirmed", true);
            if (notificationId != null)
            {
                // With a null id no where clause is added and every row is confirmed; with an id
                // only the row whose id column equals it is confirmed.
                builder.where().eq("id", notificationId);
            }
            builder.update();

            //============================================================================================
            // GET SETTINGS
            //============================================================================================

            final SettingsDao settingsDao = (SettingsDao) content.getSyncableDao(Settings.class, true);
            // Settings live in one row with id "singleton"; if that row is missing, the sequence
            // bookkeeping and the sync are skipped but the content change is still reported.
            final Settings settings = settingsDao
                    .queryBuilder().where()
                    .eq("id", "singleton")
                    .queryForFirst();
            if (settings != null)
            {
                // Reassigned just below; it ends up as the larger of the stored and confirmed
                // sequences.
                String newHighestNotificationSeqRead = null;

                //============================================================================================
                // GET THE HIGHEST SEQ READ AMONG CONFIRMED NOTIFICATIONS
                //============================================================================================

                final String highestConfirmedNotificationSeq =
                        notificationDao
                        .queryBuilder()
                        .selectRaw("MAX(seq)")
                        .where()
                        .eq("confirmed", true)
                        .queryRawFirst()
                        [0];

                //============================================================================================
                // COMPARE IT WITH ALREADY SETTINGS HIGHEST SEQ READ AND FIND THE BEST
                //============================================================================================

                final String highestNotificationSeqRead = settings.getHighestNotificationSeqRead();
                // MAX(seq) comes back as a String and is null when no row is confirmed. The stored
                // value is kept when that max is null or not greater by String order. For example,
                // stored "12" and max "15" gives "15"; stored "15" and max "12" keeps "15"; no
                // stored value and max "12" gives "12".
                newHighestNotificationSeqRead = highestConfirmedNotificationSeq;
                if (highestConfirmedNotificationSeq == null ||
                    (highestNotificationSeqRead != null && highestConfirmedNotificationSeq.compareTo(highestNotificationSeqRead) <= 0))
                {
                    newHighestNotificationSeqRead = highestNotificationSeqRead;
                }

                //============================================================================================
                // UPDATE SETTINGS & SYNC ASAP IF MORE READ NOTIFICATIONS
                //============================================================================================

                if (!TextUtils.equals(highestNotificationSeqRead, newHighestNotificationSeqRead))
                {
                    // TextUtils.equals treats two nulls as equal, so settings are only written and
                    // synced when the read mark actually moved.
                    settings.setHighestNotificationSeqRead(newHighestNotificationSeqRead);
                    settingsDao.update(settings);

                    // <> Fast sync
                    final Context context = mContextReference.get();
                    // If the context has already been collected, the new value is still saved but
                    // no sync is started.
                    if (context != null)
                    {
                        SyncService.syncPartialForPerson(context, -1, 10);
                    }
                }
            }

            //============================================================================================
            // REPORT CHANGES
            //============================================================================================

            content.getSyncableDao(Notification.class, true).notifyContentChanges();
        }
        catch (final SQLException e)
        {
            // The message names the id when one was given; otherwise it describes the
            // all-notifications case.
            final String message = (notificationId != null)? "Error while trying to mark notification read: " + notificationId : "Error while trying to perform action for all notifications";
            CareDroidBugReport.report(message, e);
        }
        // The result is unused; onPostExecute only needs to know the work ended.
        return (null);
    }

    @Override
    public void onPostExecute(final Object result)
    {
        // The listener may have been collected while the task ran, in which case it is not
        // notified.
        final Listener listener = mListenerRef.get();
        if (listener != null)
        {
            listener.onNotificationsMarkedAsRead();
        }
    }
}
