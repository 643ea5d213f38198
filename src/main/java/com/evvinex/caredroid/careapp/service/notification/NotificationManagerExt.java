/*
 * Wraps NotificationManagerCompat in a lazily built singleton guarded by a lock. Channels are made
 * on demand: createNotificationBuilder picks or creates the channel for a notification, and notify
 * checks it again before posting. On Android 8 and later, a notification on a channel that does
 * not exist is not shown. Services call startForegroundIfNeeded first and stopForegroundIfNeeded
 * last, so their work is bracketed by a quiet notice on CHANNEL_BACKGROUND.
 */
package com.evvinex.caredroid.careapp.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evvinex.caredroid.ContextHolder;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundsLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationTrack;
import com.walmart.caredroid.R;

import app.helpers.AppHelper;

/**
 * The app's access to the system notifications: it creates the channels the app posts to, posts
 * and cancels notifications, and keeps the services that Android starts in the foreground showing
 * their notice while they work.
 */
public class NotificationManagerExt {

    /**
     * Extras of the intents opened from a notification, telling LandingActivity to report the
     * notification as viewed, with its type and source.
     */
    public static final String EXTRA_TRACK_NOTIFICATION_VIEWED = "com.walmart.caredroid.intent.notification.extra.track_viewed";
    public static final String EXTRA_NOTIFICATION_VIEWED_TYPE = "com.walmart.caredroid.intent.notification.extra.viewed_type";
    public static final String EXTRA_NOTIFICATION_VIEWED_SOURCE = "com.walmart.caredroid.intent.notification.extra.viewed_source";

    /**
     * Id of the notice shown while a service works in the foreground, and its channel.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 0x5F0A;
    public static final String CHANNEL_BACKGROUND = "channel_background";

    public static NotificationManagerExt sInstance;
    public static final Object sLock = new Object();

    public final Context mContext;
    public final NotificationManagerCompat mNotificationManager;

    public NotificationManagerExt(Context context) {
        // Taking the application context keeps the long-lived singleton from holding on to
        // whichever activity or service asked first.
        mContext = context.getApplicationContext();
        mNotificationManager = NotificationManagerCompat.from(mContext);
    }

    public static NotificationManagerExt getInstance() {
        // Creation happens under the same lock, so two threads asking at once still share one
        // instance.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new NotificationManagerExt(ContextHolder.application);
            }
            return sInstance;
        }
    }

    /**
     * Creates the channel once (Android 8 and later); its name is its id made readable. A sound,
     * when given, is the channel's sound.
     */
    public void ensureChannel(String channelId, Uri sound) {
        // getNotificationChannel returns null only when no channel has the id. An existing channel
        // is left as it is, and its sound and importance are never updated here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(channelId) == null) {
            // Every "channel_" is removed and the remaining underscores become spaces, so
            // channel_med_alerts is named "med alerts".
            final String name = channelId.replace("channel_", "").replace('_', ' ');
            // Only the background channel gets minimum importance, which keeps the foreground
            // notice silent and out of the status bar. Every other channel is high importance.
            final NotificationChannel channel = new NotificationChannel(channelId, name,
                    CHANNEL_BACKGROUND.equals(channelId) ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_HIGH);
            if (sound != null) {
                channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A builder on the given channel. With customSound, the sound the user picked in the
     * notification sounds settings is used: a picked sound gets its own channel (named by
     * customSoundChannelName and the sound), since a channel's sound cannot change once created.
     */
    public NotificationCompat.Builder createNotificationBuilder(String channelId, boolean customSound, String customSoundChannelName) {
        String id = channelId;
        Uri sound = null;
        // The plain channel is used when customSound is off, when the setting is missing or when
        // the default track is kept; id then stays channelId and sound stays null.
        if (customSound) {
            final NotificationSoundsLocalSettings settings =
                    (NotificationSoundsLocalSettings) AppHelper.INSTANCE.moduleSettingsFor("settings_notifications_sounds");
            final NotificationTrack track = settings == null ? null : settings.getNotificationTrack();
            if (track != null && !track.isDefault()) {
                sound = track.getResourceUri(mContext);
                // Each track gets its own channel, named by channelId, an underscore and the
                // track's resource. Switching tracks moves notifications to another channel
                // instead of altering an existing one.
                id = channelId + "_" + track.getResource();
                // With a null customSoundChannelName this block is skipped. ensureChannel below
                // then makes the channel instead, named from its id but still carrying the sound.
                if (customSoundChannelName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && mNotificationManager.getNotificationChannel(id) == null) {
                    final NotificationChannel channel = new NotificationChannel(id,
                            customSoundChannelName + " (" + track.getTitle() + ")", NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    mNotificationManager.createNotificationChannel(channel);
                }
            }
        }
        // This runs on every path and returns at once when the channel already exists, including
        // one just made above.
        ensureChannel(id, sound);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, id);
        if (sound != null) {
            // Setting the sound on the builder as well covers versions before Android 8, which
            // have no channels and take the sound from the notification itself.
            builder.setSound(sound);
        }
        return builder;
    }

    public void notify(int id, NotificationCompat.Builder builder) {
        final Notification notification = builder.build();
        // The channel named by the built notification is created if missing, with no sound, so a
        // builder made elsewhere is still shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification.getChannelId() != null) {
            ensureChannel(notification.getChannelId(), null);
        }
        mNotificationManager.notify(id, notification);
    }

    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }

    /**
     * From Android 8 on, a service started by the app must show a notice while it works: the
     * service is put in the foreground with a quiet notice. Earlier versions need nothing.
     */
    public void startForegroundIfNeeded(Service service, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(CHANNEL_BACKGROUND, null);
            final Notification notification = new NotificationCompat.Builder(service, CHANNEL_BACKGROUND)
                    .setSmallIcon(R.drawable.icon_wellness)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build();
            // Every service uses this same id and the background channel for its notice.
            service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
        }
    }

    public void stopForegroundIfNeeded(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(service);
        }
    }

    public void stopForeground(Service service) {
        // Passing true also removes the foreground notice.
        service.stopForeground(true);
    }
}
