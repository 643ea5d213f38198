/*
 * Keeps one manager per process, built on the first get(); its constructor registers a plugin for
 * each reminder type, keyed by the reminder class's canonical name. Scheduling walks the plugins
 * in that order and, for each AlarmPlugin, calls scheduleAlarms and then setUpcomingAlarm, and
 * removal per person goes the same way. When an alarm fires, notify and cancel find its plugin
 * through the entity type on the alarm's stored LocalNotification row. notificationId gives
 * grouped alarms one shared notification id.
 */
package com.evvinex.caredroid.careapp.service.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.ContextHolder;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.OnboardingFlowTrackHealthLocalAlertPlugin;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.OnboardingFlowTrackMedsLocalAlertPlugin;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackHealthReminder;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackMedsReminder;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersAlertPlugin;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersAlertPlugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the reminders' alerts through one plugin per reminder type: each plugin registers the
 * alarms of its reminders (AlarmManager), and builds the notification shown when one fires.
 */
public class AlertManager {

    /**
     * One reminder type's alerts.
     */
    public interface AlertPlugin {

        /**
         * Registers, schedules and removes the alarms of the plugin's reminders.
         */
        interface AlarmPlugin {
            /**
             * schedule() calls this first for a plugin, before setUpcomingAlarm.
             */
            void scheduleAlarms(Context context);

            /**
             * Runs only after scheduleAlarms has returned; if scheduleAlarms throws, this is
             * skipped for that plugin.
             */
            void setUpcomingAlarm(Context context);

            /**
             * Both ids come straight from the callers of unscheduleAndUnregisterAll, with no
             * lookup here.
             */
            void unscheduleAndUnregisterAlarms(Context context, String personId, long personLocalId);
        }

        /**
         * Builds the notification of a fired alarm; null shows nothing.
         */
        interface AlarmNotificationDecoration {
            NotificationCompat.Builder builder(Context context, Alarm alarm);

            String getChannelId();

            /**
             * True when alarms firing together (obtainAssociatedNotifications) share one
             * notification.
             */
            boolean groupSameNotifications();

            /**
             * Read only when groupSameNotifications is true, and a null result counts as no other
             * notifications.
             */
            List<LocalNotification> obtainAssociatedNotifications(Alarm alarm);
        }
    }

    /**
     * get() creates and reads this under sLock, so threads calling it at the same time get the
     * same manager.
     */
    public static AlertManager sInstance;
    public static final Object sLock = new Object();

    /**
     * This is the application context, so the static manager keeps no activity alive through this
     * field.
     */
    public final Context mContext;

    /**
     * The plugins by the canonical name of their reminder class, the entity type their alarms are
     * stored under.
     */
    public final Map<String, AlertPlugin> mPlugins = new LinkedHashMap<>();

    public AlertManager(Context context) {
        mContext = context.getApplicationContext();
        mPlugins.put(MedicationReminder.class.getCanonicalName(), new MedicationRemindersAlertPlugin());
        mPlugins.put(SampleReminder.class.getCanonicalName(), new SampleRemindersAlertPlugin());
        mPlugins.put(TrackMedsReminder.class.getCanonicalName(), new OnboardingFlowTrackMedsLocalAlertPlugin());
        mPlugins.put(TrackHealthReminder.class.getCanonicalName(), new OnboardingFlowTrackHealthLocalAlertPlugin());
    }

    public static AlertManager get() {
        synchronized (sLock) {
            if (sInstance == null) {
                // ContextHolder.application must already be set here, because the constructor
                // calls getApplicationContext on it.
                sInstance = new AlertManager(ContextHolder.application);
            }
            return sInstance;
        }
    }

    /**
     * Registers the alarms of every reminder type, then sets the next ones to fire.
     */
    public void schedule() {
        // A LinkedHashMap iterates in insertion order, so the plugins run in the constructor's
        // order. A failure in one is reported inside schedule(plugin), and the rest still run.
        for (AlertPlugin plugin : mPlugins.values()) {
            schedule(plugin);
        }
    }

    public void schedule(Class<? extends Reminder> reminderClazz) {
        // The lookup uses the exact class's canonical name, so a class that is not one of the four
        // keys, such as a subclass, schedules nothing.
        final AlertPlugin plugin = mPlugins.get(reminderClazz.getCanonicalName());
        if (plugin != null) {
            schedule(plugin);
        }
    }

    private void schedule(AlertPlugin plugin) {
        if (plugin instanceof AlertPlugin.AlarmPlugin) {
            // Exceptions from the plugin are caught and reported, not thrown, so one failing
            // plugin doesn't stop schedule().
            try {
                ((AlertPlugin.AlarmPlugin) plugin).scheduleAlarms(mContext);
                ((AlertPlugin.AlarmPlugin) plugin).setUpcomingAlarm(mContext);
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to schedule the alarms of " + plugin.getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Cancels the system alarms set so far, then registers and sets them again.
     */
    public void unscheduleAndSchedule() {
        // Cancelling comes first, because in the other order it would drop the alarms just set.
        AlarmManager.unscheduleAll(mContext);
        schedule();
    }

    /**
     * Removes the alarms of one reminder type for one person.
     */
    public void unscheduleAndUnregisterAll(Class<? extends Reminder> reminderClazz, String personId, long personLocalId) {
        final AlertPlugin plugin = mPlugins.get(reminderClazz.getCanonicalName());
        // There is no try here, unlike in schedule, so an exception from the plugin reaches the
        // caller.
        if (plugin instanceof AlertPlugin.AlarmPlugin) {
            ((AlertPlugin.AlarmPlugin) plugin).unscheduleAndUnregisterAlarms(mContext, personId, personLocalId);
        }
    }

    /**
     * Removes the alarms of every reminder type for one person.
     */
    public void unscheduleAndUnregisterAll(String personId, long personLocalId) {
        for (AlertPlugin plugin : mPlugins.values()) {
            // An exception from one plugin stops the loop, which leaves the later plugins' alarms
            // for that person in place.
            if (plugin instanceof AlertPlugin.AlarmPlugin) {
                ((AlertPlugin.AlarmPlugin) plugin).unscheduleAndUnregisterAlarms(mContext, personId, personLocalId);
            }
        }
    }

    /**
     * Shows the notification of a fired alarm, built by the plugin of its reminder type.
     */
    public void notify(Alarm alarm) {
        // The plugin comes from the stored row, so an alarm whose row was deleted shows nothing.
        final AlertPlugin.AlarmNotificationDecoration decoration = decorationFor(alarm);
        if (decoration == null) {
            return;
        }
        final NotificationCompat.Builder builder = decoration.builder(mContext, alarm);
        if (builder != null) {
            // cancel derives the same id, so it removes what was posted here.
            NotificationManagerExt.getInstance().notify(notificationId(decoration, alarm), builder);
        }
    }

    /**
     * Removes the notification of the alarm, once the user acted on it. A null alarm is ignored.
     */
    public void cancel(Alarm alarm) {
        if (alarm == null) {
            return;
        }
        final AlertPlugin.AlarmNotificationDecoration decoration = decorationFor(alarm);
        // Without a plugin, the alarm's own getNotificationId is used instead of the group id.
        NotificationManagerExt.getInstance().cancel(decoration == null ? alarm.getNotificationId() : notificationId(decoration, alarm));
    }

    /**
     * Alarms that fire together and are grouped share the notification of the first of them (the
     * lowest id), so the last one to fire replaces the others instead of adding one more.
     */
    public int notificationId(AlertPlugin.AlarmNotificationDecoration decoration, Alarm alarm) {
        // For example, alarm 12 whose associated rows have local ids 9 and 15 gets 9, and without
        // grouping it keeps 12.
        long id = alarm.mId;
        if (decoration.groupSameNotifications()) {
            final List<LocalNotification> associated = decoration.obtainAssociatedNotifications(alarm);
            if (associated != null) {
                for (LocalNotification localNotification : associated) {
                    id = Math.min(id, localNotification.getLocalId());
                }
            }
        }
        // Long.hashCode is (int)(id ^ (id >>> 32)), so ids from 0 up to Integer.MAX_VALUE map to
        // themselves; for example, 9 gives 9.
        return Long.valueOf(id).hashCode();
    }

    /**
     * The plugin of the alarm's reminder type, read from the alarm's stored row; null when the
     * row or the plugin is missing.
     */
    public AlertPlugin.AlarmNotificationDecoration decorationFor(Alarm alarm) {
        // Any failure, such as a lookup error or a DAO of another type, is reported and gives
        // null. notify then shows nothing, and cancel uses the alarm's own id.
        try {
            final LocalNotification localNotification =
                    ((LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class)).queryForId(alarm.mId);
            if (localNotification == null) {
                return null;
            }
            // The stored entity type must equal one of the canonical names registered in the
            // constructor, and any other type gives null.
            final AlertPlugin plugin = mPlugins.get(localNotification.getEntityType());
            return plugin instanceof AlertPlugin.AlarmNotificationDecoration ? (AlertPlugin.AlarmNotificationDecoration) plugin : null;
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to find the alert plugin of alarm " + alarm.mId, e);
            return null;
        }
    }
}
