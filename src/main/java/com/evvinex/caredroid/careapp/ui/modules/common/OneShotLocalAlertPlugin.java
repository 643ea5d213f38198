/*
 * Turns queued one-shot reminders of a single reminder class into registered alarms, and later
 * schedules or removes the stored alarm notifications for that class. The reminder class is found
 * once, in the constructor, and stored in mOneShotReminderClazz. Each later step uses it, either
 * as the key into OneShotLocalAlertManager or as the entity_type filter on LocalNotification rows.
 * scheduleAlarms empties the manager's queue for the class. setUpcomingAlarm and
 * unscheduleAndUnregisterAlarms both work from the rows returned by
 * getOneShotReminderByClassSuperType.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import lombok.SneakyThrows;
import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.CustomReminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class OneShotLocalAlertPlugin<T extends CustomReminder> implements AlertManager.AlertPlugin, AlertManager.AlertPlugin.AlarmPlugin, AlertManager.AlertPlugin.AlarmNotificationDecoration {
    /**
     * The concrete reminder type T for this plugin subclass. Its canonical name must match the
     * entity_type stored on alarm rows, or the query returns nothing.
     */
    public final Class<T> mOneShotReminderClazz;

    public OneShotLocalAlertPlugin() {
        mOneShotReminderClazz = ReflectUtils.<T>getSuperClazzGeneric(getClass());
    }

    @SneakyThrows
    public final List<LocalNotification> getOneShotReminderByClassSuperType() {
        final LocalNotificationDao localNotificationDao = Content.get().<LocalNotification, LocalNotificationDao>getBaseDao(LocalNotification.class);
        // Selects alarm-type rows that have non-null infos and whose entity_type is this plugin's
        // reminder class. @SneakyThrows rethrows the query's checked exception without declaring
        // it.
        return localNotificationDao.queryBuilder()
                .where()
                .isNotNull("infos")
                .and().eq("type", LocalNotification.TYPE_ALARM)
                .and().eq("entity_type", mOneShotReminderClazz.getCanonicalName())
                .query();
    }

    /*
     * Alarms plugin methods
     */

    @Override
    @SneakyThrows
    public void scheduleAlarms(Context context) {
        final OneShotLocalAlertManager oneShotLocalAlertManager = OneShotLocalAlertManager.getInstance();
        final ArrayList<T> reminders = (ArrayList<T>) (ArrayList) oneShotLocalAlertManager.get(mOneShotReminderClazz);
        for (T t : reminders) {
            // A reminder with no id or no remind time is not registered, but it still reaches the
            // removal below.
            if (!TextUtils.isEmpty(t.getId()) && !TextUtils.isEmpty(t.getRemindAt())) {
                // The alarm's time zone comes from the person's Settings row. If no such row
                // exists, no alarm is registered.
                final Settings settings = OrmLiteUtils.queryById(Settings.class, "person_id", t.getPersonId());
                if (settings != null) {
                    Alarm alarm = Alarm.create(t, settings.getTimeZone());
                    // The request code is the hash of the class's toString, the person id and the
                    // reminder id, for example ("class a.B" + ":p1:r9").hashCode(). The same
                    // person and reminder always produce the same code.
                    AlarmManager.registerAlarm(alarm, mOneShotReminderClazz, t.getId(), (mOneShotReminderClazz + ":" + t.getPersonId() + ":" + t.getId()).hashCode());
                }
            }
            // Each reminder is removed from the manager after its pass, whether or not an alarm
            // was registered for it.
            oneShotLocalAlertManager.remove(mOneShotReminderClazz, t);
        }
    }

    @Override
    public void setUpcomingAlarm(Context context) {
        final List<LocalNotification> oneShotReminderBySuperType = getOneShotReminderByClassSuperType();
        // When no matching rows exist, the scheduler is not called.
        if (oneShotReminderBySuperType != null && !oneShotReminderBySuperType.isEmpty()) {
            AlarmManager.scheduleUpcomingAlarms(context, oneShotReminderBySuperType);
        }
    }

    @Override
    public void unscheduleAndUnregisterAlarms(Context context, String personId, long deleteNb) {
        final List<LocalNotification> oneShotReminderBySuperType = getOneShotReminderByClassSuperType();
        for (LocalNotification localNotification : oneShotReminderBySuperType) {
            // Each row's info is decoded to an Alarm, and the alarm's extra is decoded to a
            // reminder. A row that fails to decode at either step is skipped.
            final Alarm parcelable = Alarm.deserialize(localNotification.getInfo());
            if (parcelable != null) {
                final CustomReminder customReminder = CustomReminder.deserialize(parcelable.mExtra);
                // Only alarms belonging to the given person are unregistered, keyed by the row's
                // entity id.
                if (customReminder != null && TextUtils.equals(personId, customReminder.getPersonId())) {
                    AlarmManager.unregisterAlarm(context, mOneShotReminderClazz, localNotification.getEntityId());
                }
            }
        }
    }
}
