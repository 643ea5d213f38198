/*
 * Turns stored sample reminders into device alarms and builds the notification shown when one of
 * those alarms fires. scheduleAlarms walks the non-deleted reminders, drops those whose person is
 * missing, deleted, switched off for reminders, lacking settings or lacking an id, rule or time,
 * and registers an alarm for the rest. setUpcomingAlarm reads back the stored alarm notifications
 * of this entity type and hands them to AlarmManager to schedule. unscheduleAndUnregisterAlarms
 * unregisters the reminders of one person, and both scheduling paths fetch their reminders through
 * getReminders. When an alarm fires, builder reloads the reminder by the alarm's entity id and,
 * after checking the tracker and person, composes a notification with open, snooze and record
 * actions.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.PairCompat;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;
import lombok.SneakyThrows;

public class SampleRemindersAlertPlugin implements AlertManager.AlertPlugin, AlertManager.AlertPlugin.AlarmPlugin,
        AlertManager.AlertPlugin.AlarmNotificationDecoration
{
    //region Plugin interface
    @Override
    @SneakyThrows
    public NotificationCompat.Builder builder (@NonNull Context context, @NonNull Alarm alarm)
    {
        // The reminder is found by matching its "id" column against alarm.mEntityId, so a reminder
        // removed after the alarm was registered comes back as null.
        SampleReminder sampleReminder = OrmLiteUtils.query((SampleReminderDao) Content.get()
                .getBaseDao(SampleReminder.class), "id", alarm.mEntityId);

        NotificationInfo info = null;
        if (sampleReminder != null)
        {
            Tracker reminderTracker = TrackingRegistry.getInstance().getTracker(sampleReminder.getType());
            info = new NotificationInfo(reminderTracker, sampleReminder);
        }

        if (info == null)
        {
            // A null builder means no notification is posted for this alarm.
            return null;
        }

        // Type not supported if no tracker for it
        sampleReminder = info.second;
        // Even when a reminder exists, a type the registry does not support yields no
        // notification.
        if (!TrackingRegistry.getInstance().isSupported(sampleReminder.getType()))
        {
            return null;
        }

        Tracker tracker = info.first;
        // The person is looked up by the reminder's local person id, and a deleted person is
        // treated the same as a missing one.
        BaseCachedModel person = OrmLiteUtils.queryPersonById(sampleReminder.getPersonLocalId());

        // Person does not exist, no sense to create notification
        if (person == null || person.isDeleted())
        {
            return null;
        }

        tracker = TrackingRegistry.getInstance().getTracker(sampleReminder.getType());

        BaseCachedModel titlePerson = OrmLiteUtils.queryPersonById(sampleReminder.getPersonLocalId());
        // The title part is empty when no person is found, the lowercased "you" string when the
        // person is the session's own person, and otherwise the best name of the Contact whose
        // contact_for_person_id equals that person's id.
        String personName = titlePerson == null ? "" :
                context.getString(R.string.module_tracking_sample_reminders_notification_title_person,
                        TextUtils.equals(titlePerson.getId(), SessionController.getInstance().getPersonId())
                                ? context.getString(R.string.you).toLowerCase()
                                : OrmLiteUtils.query(Content.get(), Contact.class, "contact_for_person_id",
                                        titlePerson.getId()).getBestName());
        // For the "CD4" type an anonymous name replaces the tracker name, and the inbox line below
        // is skipped too, so the real tracker name never appears for that type.
        String trackerName = TextUtils.equals(tracker.mType, "CD4") ?
                context.getString(R.string.module_tracking_tracker_name_anonymous) :
                context.getString(tracker.mNameResId);
        String title = context.getString(R.string.module_tracking_sample_reminders_notification_title,
                personName, trackerName);

        // The message is only the reminder's remindAt time, formatted as 12- or 24-hour time to
        // suit the device setting.
        String message = DateUtils.get12or24Hr(context, DateUtils.parseTime(sampleReminder.getRemindAt()));

        // Build and return notification
        NotificationCompat.Builder builder = NotificationManagerExt.getInstance()
                .createNotificationBuilder(getChannelId(), false, null);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        inboxStyle.setSummaryText(message);
        if (!TextUtils.equals(tracker.mType, "CD4"))
        {
            inboxStyle.addLine(Html.fromHtml("<strong>" + context.getString(tracker.mNameResId) + "</strong>"));
        }

        final Resources resources = context.getResources();

        // Open the tracking home of the person
        Intent browseIntent = IntentUtils
                .createRestartAppIntent(context, LandingActivity.class, true);
        // The tap target is the person's "home" view, with query parameters marking a notification
        // as the source.
        ModuleUri uriView = ModuleUri.performActionView();
        uriView.mBuilder.appendQueryParameter("source", "notification");
        uriView.mBuilder.appendQueryParameter("Session module source", "Trackers");
        browseIntent.setData(uriView.forPerson(person.getLocalId()).on("home").build());
        // The serialized alarm rides along with the intent so the opened screen can tell which
        // alarm it came from.
        browseIntent.putExtra("com.walmart.caredroid.intent.alert.action.extra.alarm", alarm.serialize());
        browseIntent.putExtra(NotificationManagerExt.EXTRA_TRACK_NOTIFICATION_VIEWED, true);
        browseIntent.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_TYPE,
                "Tracking reminder");
        browseIntent.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_SOURCE,
                "Phone notification");

        // Using alarm.mId as the request code gives each alarm its own PendingIntent, and
        // FLAG_ONE_SHOT lets it be sent once only; the Record action reuses this same object.
        PendingIntent pendingBrowse = PendingIntent.getActivity(context,
                (int) alarm.mId, browseIntent, PendingIntent.FLAG_ONE_SHOT);

        builder.setSmallIcon(R.drawable.icon_wellness)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(title).setContentText(message).setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingBrowse).setStyle(inboxStyle).setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        // Snooze action
        Intent snoozeIntent = AlertService.buildSnoozeIntent(context, alarm);
        // The snooze request code comes from the entity id and class, and FLAG_CANCEL_CURRENT
        // replaces any earlier snooze PendingIntent with that code so the latest alarm's extras
        // are used.
        PendingIntent pendingSnooze = PendingIntent.getService(context,
                AlarmManager.calculateNotificationHashCode(alarm.mEntityId, SampleReminder.CLAZZ, false),
                snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.addAction(R.drawable.icon_reminder,
                resources.getString(R.string.module_tracking_sample_reminders_notification_snooze), pendingSnooze);

        // Record action, opens the same screen as the notification itself
        builder.addAction(R.drawable.icon_success,
                resources.getString(R.string.module_tracking_sample_reminders_notification_record), pendingBrowse);

        return builder;
    }

    /**
     * Returns reminders from the SampleReminder table, starting from an "id is not null" condition
     * to which the optional filters are added.
     */
    @SneakyThrows
    public final List<SampleReminder> getReminders (boolean excludeDeleted, long personId)
    {
        SampleReminderDao dao = (SampleReminderDao) Content.get().getBaseDao(SampleReminder.class);
        QueryBuilder<SampleReminder, Long> builder = dao.queryBuilder();
        Where<SampleReminder, Long> where = builder.where();
        where.isNotNull("id");
        if (excludeDeleted)
        {
            builder.where().eq("is_deleted", false);
        }
        // A personId of 0 adds no person filter, which is how scheduleAlarms asks for every
        // person's reminders.
        if (personId != 0L)
        {
            where.and().eq("person_local_id", personId);
        }
        return dao.query(builder.prepare());
    }

    @Override
    public List<LocalNotification> obtainAssociatedNotifications (@NonNull Alarm item)
    {
        // A fresh empty list is returned, so these alarms report no associated local
        // notifications.
        return new ArrayList<>();
    }

    @Override
    @SneakyThrows
    public void scheduleAlarms (final Context context)
    {
        SettingsController controller = SettingsController.getInstance();
        // The reminders of all persons are fetched here with excludeDeleted set, and each one is
        // filtered below.
        List<SampleReminder> reminders = getReminders(true, 0L);
        if (reminders != null)
        {
            for (SampleReminder reminder : reminders)
            {
                BaseCachedModel person = OrmLiteUtils.queryPersonById(reminder.getPersonLocalId());
                if (person == null || person.isDeleted())
                {
                    continue;
                }

                // Reminders are scheduled only for persons whose tracker reminders are switched on
                // in SettingsController.
                if (!controller.isTrackersRemindersActivated(person.getId()))
                {
                    continue;
                }

                // A reminder missing its id, recurrence rule or remind time gets no alarm.
                if (TextUtils.isEmpty(reminder.getId()) || TextUtils.isEmpty(reminder.getRRule()) ||
                        TextUtils.isEmpty(reminder.getRemindAt()))
                {
                    continue;
                }

                // The alarm's time zone comes from the person's Settings row; without that row the
                // reminder is skipped.
                Settings settings = OrmLiteUtils.queryBy(Settings.class,
                        "person_local_id", reminder.getPersonLocalId());
                if (settings == null)
                {
                    continue;
                }
                String timeZone = settings.getTimeZone();

                Alarm alarm = Alarm.create(reminder, timeZone);
                // Request code derived from class, person and reminder ids
                String alarmKey = person.getId() + ":" + reminder.getId();
                AlarmManager.registerAlarm(alarm, SampleReminder.class, reminder.getId(),
                        (SampleReminder.CLAZZ + ":" + alarmKey).hashCode());
            }
        }
    }

    @Override
    @SneakyThrows
    public void setUpcomingAlarm (final Context context)
    {
        // Selects stored notifications that have infos, are of alarm type, and belong to
        // SampleReminder entities.
        LocalNotificationDao dao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
        QueryBuilder<LocalNotification, Long> builder = dao.queryBuilder();
        Where<LocalNotification, Long> where = builder.where();
        where.isNotNull("infos");
        where.and().eq("type", LocalNotification.TYPE_ALARM);
        where.and().eq("entity_type", SampleReminder.CLAZZ);
        List<LocalNotification> notifications = builder.query();
        if (notifications == null || notifications.isEmpty())
        {
            // With nothing stored, AlarmManager is not called at all.
            return;
        }

        AlarmManager.scheduleUpcomingAlarms(context, notifications);
    }

    @Override
    public void unscheduleAndUnregisterAlarms (final Context context, String type, long personId)
    {
        // Deleted reminders are included here, so alarms still registered for reminders deleted
        // earlier are unregistered as well.
        List<SampleReminder> reminders = getReminders(false, personId);
        if (ViewGroupUtilsApi14.isPresent(reminders))
        {
            for (SampleReminder reminder : reminders)
            {
                AlarmManager.unregisterAlarm(context, SampleReminder.class, reminder.getId());
            }
        }
    }

    @NonNull
    @Override
    public String getChannelId ()
    {
        // Notifications from this plugin are posted on the tracker reminder channel.
        return "channel_tracker_reminder";
    }

    @Override
    public boolean groupSameNotifications ()
    {
        // Each reminder notification stays separate rather than being grouped with others of its
        // kind.
        return false;
    }
    //endregion

    //region Object types
    public static final class NotificationInfo extends
            PairCompat<Tracker, SampleReminder>
    {

        /**
         * Pairs the tracker as first with its reminder as second; builder reads them back through
         * those two fields.
         */
        public NotificationInfo (Tracker tracker, SampleReminder sampleReminder)
        {
            super(tracker, sampleReminder);
        }

    }
    //endregion

}
