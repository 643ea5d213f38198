/*
 * Runs the snooze action of a reminder notification on the IntentService worker thread.
 * buildSnoozeIntent packs the alarm as a serialized string under EXTRA_ALARM. onHandleIntent
 * unpacks it, cancels it through AlertManager and schedules the snooze through AlarmManager,
 * holding the service in the foreground the whole time.
 */
package com.evvinex.caredroid.careapp.service.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;

/**
 * Acts on a reminder notification from its buttons: snoozing removes the notification and sets
 * the alarm again ten minutes later.
 */
public class AlertService extends IntentService {

    public static final String TAG = AlertService.class.getSimpleName();

    public static final String ACTION_SNOOZE = "com.walmart.caredroid.intent.alert.action.snooze";
    public static final String EXTRA_ALARM = "com.walmart.caredroid.intent.alert.action.extra.alarm";

    public AlertService() {
        super(TAG);
    }

    public static Intent buildSnoozeIntent(Context context, Alarm alarm) {
        final Intent intent = new Intent(context, AlertService.class);
        intent.setAction(ACTION_SNOOZE);
        intent.putExtra(EXTRA_ALARM, alarm.serialize());
        return intent;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // This goes first so that a service started in the foreground shows its notice at once.
        // The finally block takes the notice down even when the snooze throws.
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);
        try {
            if (intent != null && ACTION_SNOOZE.equals(intent.getAction())) {
                // When deserialize yields null, the intent is dropped and nothing is cancelled or
                // scheduled.
                final Alarm alarm = Alarm.deserialize(intent.getStringExtra(EXTRA_ALARM));
                if (alarm != null) {
                    AlertManager.get().cancel(alarm);
                    AlarmManager.scheduleSnooze(alarm, this);
                }
            }
        } finally {
            NotificationManagerExt.getInstance().stopForegroundIfNeeded(this);
        }
    }
}
