/*
 * Builds the local notification for a one-shot reminder alarm. The reminder is read back from the
 * alarm's extra JSON and its person is looked up, then a high-priority, auto-cancelling
 * inbox-style notification is put together. Subclasses supply the title and button text resources
 * and the PendingIntent.
 */
package com.evvinex.caredroid.careapp.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.CustomReminder;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.modules.common.OneShotLocalAlertPlugin;
import com.evvinex.caredroid.utils.DateUtils;
import com.walmart.caredroid.R;

public abstract class SimpleOneShotLocalAlertPlugin<T extends CustomReminder> extends OneShotLocalAlertPlugin<T> {

    @Override
    public NotificationCompat.Builder builder(final Context context, final Alarm alarm) {
        // A null return means no notification is built. That happens here when the extra cannot be
        // turned back into a reminder, and below when the person is missing or marked deleted.
        CustomReminder reminder = CustomReminder.deserialize(alarm.mExtra);
        if (reminder == null) {
            return null;
        }
        Person person = OrmLiteUtils.queryPersonById(reminder.getPersonId());
        if (person == null || person.isDeleted()) {
            return null;
        }

        Resources resources = context.getResources();
        String title = resources.getString(getTitleResId());
        // The reminder's time of day is formatted in the device's 12- or 24-hour style and used as
        // both the collapsed text and the expanded summary.
        String time = DateUtils.get12or24Hr(context, DateUtils.parseTime(reminder.getRemindAt()));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getChannelId());
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        inboxStyle.setSummaryText(time);

        // One intent serves both the notification tap and the action button, so both lead to the
        // same place.
        PendingIntent pendingIntent = createPendingIntent(context, alarm, person);

        builder.setSmallIcon(R.drawable.icon_wellness);
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        builder.setContentTitle(title);
        builder.setContentText(time);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(pendingIntent);
        builder.setStyle(inboxStyle);
        builder.setAutoCancel(true);
        builder.addAction(R.drawable.icon_next, resources.getString(getCtaResId()), pendingIntent);

        return builder;
    }

    public abstract int getTitleResId();

    public abstract int getCtaResId();

    public abstract PendingIntent createPendingIntent(Context context, Alarm alarm, Person person);

}
