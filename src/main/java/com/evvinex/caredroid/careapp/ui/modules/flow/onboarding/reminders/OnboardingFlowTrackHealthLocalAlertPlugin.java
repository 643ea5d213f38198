/*
 * Supplies the title, call-to-action text, notification channel and tap action for a one-shot
 * track-health reminder; tapping the notification restarts the app at LandingActivity with a
 * module view URI aimed at the person's tracking screen.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.notification.SimpleOneShotLocalAlertPlugin;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple local alert plugin for the track health reminder.
 */
public class OnboardingFlowTrackHealthLocalAlertPlugin extends SimpleOneShotLocalAlertPlugin<TrackHealthReminder> {

    @Override
    public int getTitleResId() {
        return R.string.module_onboarding_flow_track_health_notification_title;
    }

    @Override
    public int getCtaResId() {
        return R.string.module_onboarding_flow_track_health_notification_cta;
    }

    @Override
    public String getChannelId() {
        return "channel_tracker_reminder";
    }

    @Override
    public PendingIntent createPendingIntent(Context context, Alarm triggeredAlarm, Person person) {
        // The data URI gets source=Local notification, the person's local id and the 'tracking'
        // target; person must not be null because getLocalId() is called on it.
        Intent intent = IntentUtils.createRestartAppIntent(context, LandingActivity.class, true);
        ModuleUri uri = ModuleUri.performActionView();
        uri.mBuilder.appendQueryParameter("source", "Local notification");
        intent.setData(uri
            .forPerson(person.getLocalId())
            .on("tracking")
            .build());
        // The alarm id, cut to its low 32 bits, is the request code, and FLAG_CANCEL_CURRENT
        // cancels any earlier pending intent with the same code and intent before this one is
        // created.
        return PendingIntent.getActivity(context, (int) triggeredAlarm.mId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public List<LocalNotification> obtainAssociatedNotifications(Alarm triggeredAlarm) {
        // A new, empty, mutable list is returned on every call.
        return new ArrayList<>();
    }

    @Override
    public boolean groupSameNotifications() {
        return false;
    }
}
