/*
 * Builds the medication reminder notification for a fired alarm and keeps the alarms of all
 * medication reminders registered. builder resolves the alarm's reminder id to its medications,
 * then merges in medications from other stored reminder notifications of the same person that fire
 * at the same moment. It checks adherence for the due time and lists only doses not yet taken or
 * skipped. It picks a title from the person's streak and adds snooze and take actions.
 * scheduleAlarms, setUpcomingAlarm and unscheduleAndUnregisterAlarms register, schedule and remove
 * alarms through AlarmManager, using the same reminder queries that the notification path uses.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Streak;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.utils.DateUtils;
import com.evvinex.caredroid.utils.PairCompat;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import lombok.SneakyThrows;

public class MedicationRemindersAlertPlugin implements AlertManager.AlertPlugin, AlertManager.AlertPlugin.AlarmPlugin, AlertManager.AlertPlugin.AlarmNotificationDecoration {

    @Override
    @SneakyThrows
    public NotificationCompat.Builder builder(Context context, Alarm alarm) {
        // The alarm's entity id is a reminder id, so this yields every medication carrying that
        // reminder plus the reminder itself; null means no medication has it any more and no
        // notification is shown.
        NotificationInfo notificationInfo = getNotificationsInfo(alarm.mEntityId);
        if (notificationInfo == null) {
            return null;
        }

        List<Medication> medications = notificationInfo.first;
        MedicationReminder medReminder = notificationInfo.second;
        if (medications == null || medReminder == null || medications.isEmpty()) {
            return null;
        }
        // Grouping: medications of other reminders for the same person that fire at the same time
        // are appended to this list, so one notification covers all of them.
        List<LocalNotification> groupedLocalNotifications = obtainAssociatedNotifications(alarm);
        for (LocalNotification localNotification : groupedLocalNotifications) {
            NotificationInfo associatedNotificationInfo = getNotificationsInfo(localNotification.getEntityId());
            if (associatedNotificationInfo != null) {
                medications.addAll(associatedNotificationInfo.first);
            }
        }
        // Sorts case-insensitively with spaces removed, so "Vitamin D" and "vitamind" compare
        // equal, and "b 12" sorts after "Aspirin" because "b12" > "aspirin".
        Collections.sort(medications, (a, b) -> a.getName().toLowerCase().replace(" ", "").compareTo(b.getName().toLowerCase().replace(" ", "")));

        Person forPerson = OrmLiteUtils.queryPersonById(medReminder.getPersonId());
        if (forPerson == null || forPerson.isDeleted()) return null;

        // The reminder's 24-hour remind-at value is turned into a timestamp in the alarm's time
        // zone; the same timestamp is used below to pick the adherence bucket for this dose.
        DateTime dueDateTime = DateUtils.getDateTimeFromTimestamp(DateUtils.getTimestampFrom24h(medReminder.getRemindAt(), TimeZone.getTimeZone(alarm.mTimeZone)));
        // Loads and resolves adherence data for the person around the due time; the bucket may be
        // null when no scheduled entry matches the timestamp.
        AdherenceLoader adherenceLoader = new AdherenceLoader(Content.get(), forPerson.getLocalId(), dueDateTime);
        adherenceLoader.run();
        AdherenceResolver adherenceResolver = new AdherenceResolver();
        adherenceResolver.resolve(adherenceLoader);
        AdherenceBucket scheduledAdherenceAdapterItem = adherenceResolver.getScheduledAdherenceAdapterItem(DateUtils.getTimestampFrom24h(medReminder.getRemindAt(), TimeZone.getTimeZone(alarm.mTimeZone)));

        // Both the content intent and the take action come from createAdherencePendingIntent, so
        // each opens the adherence screen for this reminder.
        PendingIntent intentAdherenceScreen = createAdherencePendingIntent(context, alarm, forPerson.getLocalId(), medReminder);
        PendingIntent intentMarkMedicationsAsTaken = createAdherencePendingIntent(context, alarm, forPerson.getLocalId(), medReminder);

        Person person = OrmLiteUtils.queryPersonById(medReminder.getPersonId());
        // The primary user gets "self" strings; for anyone else the contact linked to that person
        // supplies the name used in the title.
        boolean isPrimary = TextUtils.equals(person.getId(), SessionController.getInstance().getPersonId());
        String beloved = null;
        if (!isPrimary) {
            beloved = OrmLiteUtils.query(Content.get(), Contact.class, "contact_for_person_id", person.getId()).getBestName();
        }

        // Plural string chosen by the merged medication count, for example two medications select
        // the plural form with 2 as its argument.
        String reminderMsg = context.getResources().getQuantityString(R.plurals.medications, medications.size(), medications.size());
        // INITIAL when there is no streak or its current value is 0; KEEP when a streak is
        // running; DON_T_LOOSE when, in addition, this is the day's last scheduled time and
        // actions remain open.
        StreakState state = StreakState.INITIAL;
        Streak queryAdherenceStreak = ViewGroupUtilsApi14.queryAdherenceStreak(person);
        if (queryAdherenceStreak != null && queryAdherenceStreak.getCurrent() > 0) {
            state = StreakState.KEEP;
            if (scheduledAdherenceAdapterItem != null && scheduledAdherenceAdapterItem.mIsLastTimestampToday && scheduledAdherenceAdapterItem.hasRemainingActions()) {
                state = StreakState.DON_T_LOOSE;
            }
        }
        String title;
        switch (state) {
            case INITIAL:
                title = isPrimary ? context.getString(R.string.medication_reminders_notification_title_initial_self, reminderMsg) : context.getString(R.string.medication_reminders_notification_title_initial_beloved, beloved, reminderMsg);
                break;
            case KEEP:
                title = isPrimary ? context.getString(R.string.medication_reminders_notification_title_keep_self) : context.getString(R.string.medication_reminders_notification_title_keep_beloved, beloved);
                break;
            case DON_T_LOOSE:
                title = isPrimary ? context.getString(R.string.medication_reminders_notification_title_dont_loose_self) : context.getString(R.string.medication_reminders_notification_title_dont_loose_beloved, beloved);
                break;
            default:
                title = "";
                break;
        }

        String contentText = DateUtils.get12or24Hr(context, DateUtils.parseTime(medReminder.getRemindAt()));

        Resources resources = context.getResources();
        // Uses the same channel id that getChannelId returns, with the custom-sound flag set.
        NotificationCompat.Builder builder =
                NotificationManagerExt.getInstance().createNotificationBuilder("channel_medication_reminder", true, context.getString(R.string.notification_channel_medications_custom_sound));
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        inboxStyle.setSummaryText(contentText);
        // Stays true only if every medication has a data point that is taken or skipped; then no
        // line is added and no notification is built.
        boolean medicationTakenForCheck = true;
        for (Medication activeDoseMedicineToUse : medications) {
            boolean medicationTaken = false;
            if (scheduledAdherenceAdapterItem != null) {
                // Data points are keyed by medication id; a missing entry counts as not taken.
                AdherenceDataPoint adherenceDataPoint = scheduledAdherenceAdapterItem.mAdherenceDataPoints.get(activeDoseMedicineToUse.getId());
                if (adherenceDataPoint != null && adherenceDataPoint.isTakenOrSkipped()) {
                    medicationTaken = true;
                }
            }
            if (!medicationTaken) {
                String freqText = TextUtils.isEmpty(activeDoseMedicineToUse.getFrequency()) ? "" : activeDoseMedicineToUse.getFrequency();
                // Each open dose becomes one inbox line with the name in bold followed by its
                // frequency, or by nothing when the frequency is empty.
                inboxStyle.addLine(Html.fromHtml("<strong>" + activeDoseMedicineToUse.getName() + "</strong> " + freqText));
                medicationTakenForCheck = false;
            }
        }
        // Returning null suppresses the notification when all listed doses were already handled.
        if (medicationTakenForCheck) return null;
        builder
                .setSmallIcon(R.drawable.icon_wellness)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(intentAdherenceScreen)
                .setStyle(inboxStyle)
                .setAutoCancel(true);

        Intent snoozeIntent = AlertService.buildSnoozeIntent(context, alarm);
        // The request code is derived from the reminder id, and FLAG_CANCEL_CURRENT replaces any
        // earlier snooze intent with that code, so the extras always come from the current alarm.
        PendingIntent snoozePendingIntent = PendingIntent.getService(context,
                AlarmManager.calculateNotificationHashCode(alarm.mEntityId, MedicationReminder.CLAZZ, false),
                snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.addAction(R.drawable.icon_reminder,
                resources.getString(R.string.module_medication_reminder_notification_snooze),
                snoozePendingIntent);


        // One medication gets a "take" label, several get "take all"; both use the same pending
        // intent.
        if (medications.size() == 1) {
            builder.addAction(R.drawable.icon_success,
                    resources.getString(R.string.module_medication_reminder_notification_take),
                    intentMarkMedicationsAsTaken);
        } else {
            builder.addAction(R.drawable.icon_success,
                    resources.getString(R.string.module_medication_reminder_notification_take_all),
                    intentMarkMedicationsAsTaken);
        }
        return builder;
    }

    public enum StreakState {
        INITIAL, KEEP, DON_T_LOOSE
    }

    /**
     * Builds a restart intent for LandingActivity whose data URI points at the person's home view
     * with this reminder's id and an "Adherence" source parameter. The serialized alarm and
     * notification-viewed tracking extras travel with it. The long alarm id is cast to int as the
     * request code, so ids beyond int range wrap; FLAG_ONE_SHOT lets the pending intent be sent
     * only once.
     */
    public final PendingIntent createAdherencePendingIntent(Context context, Alarm alarm, final long foRPersonLocalId, MedicationReminder medReminder) {
        Intent restoreApp = IntentUtils.createRestartAppIntent(context, LandingActivity.class, true);
        ModuleUri uri = ModuleUri.performActionView();
        uri.mBuilder.appendQueryParameter("Session module source", "Adherence");
        ModuleUri.PersonUri personUri = uri.forPerson(foRPersonLocalId).on("home").withId(medReminder.getId());
        restoreApp.setData(personUri.build());
        restoreApp.putExtra("com.walmart.caredroid.intent.alert.action.extra.alarm", alarm.serialize());
        restoreApp.putExtra(NotificationManagerExt.EXTRA_TRACK_NOTIFICATION_VIEWED, true);
        restoreApp.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_TYPE, "Medication reminder");
        restoreApp.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_SOURCE, "Phone notification");
        return PendingIntent.getActivity(context, (int) alarm.mId, restoreApp, PendingIntent.FLAG_ONE_SHOT);
    }

    @Override
    public String getChannelId() {
        return "channel_medication_reminder";
    }

    @Override
    public boolean groupSameNotifications() {
        // True lets the alert manager group notifications, which relies on
        // obtainAssociatedNotifications below.
        return true;
    }

    /**
     * Fetches the stored local alarm notifications that carry infos and whose entity type is a medication reminder.
     */
    @SneakyThrows
    public final List<LocalNotification> getMedicationReminderLocalNotification() {
        LocalNotificationDao dao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
        Where<LocalNotification, Long> where = dao.queryBuilder().where();
        // All three conditions are combined with and, so notifications without stored alarm info
        // are never returned.
        return where
                .isNotNull("infos")
                .and()
                .eq("type", LocalNotification.TYPE_ALARM)
                .and()
                .eq("entity_type", MedicationReminder.CLAZZ)
                .query();
    }

    /**
     * Queries all medications and collects those having a reminder whose id matches the given entity id.
     * The returned object holds these medications together with the matching reminder, or is null when no
     * reminder matches.
     */
    @SneakyThrows
    public final NotificationInfo getNotificationsInfo(String entityId) {
        Content content = Content.get();
        ArrayList<Medication> medications = new ArrayList<>();
        MedicationDao medicationDao = (MedicationDao) content.getBaseDao(Medication.class);
        MedicationReminder medicationReminder = null;

        // Every stored medication is loaded without filtering by active, deleted or person.
        List<Medication> activeMedications = medicationDao
                .queryBuilder()
                .query();
        if (activeMedications != null && activeMedications.size() > 0) {
            for (Medication medication : activeMedications) {
                ArrayList<MedicationReminder> listMedicationReminder = medication.getReminders();
                if (listMedicationReminder.isEmpty()) continue;
                // The break leaves only the inner loop, so every medication holding the reminder
                // id is collected; if several match, the reminder kept is that of the last one.
                for (MedicationReminder reminder : listMedicationReminder) {
                    if (TextUtils.equals(reminder.getId(), entityId)) {
                        medicationReminder = reminder;
                        medications.add(medication);
                        break;
                    }
                }
            }
        }
        // Null when no reminder matched, so callers must check before reading first or second.
        return (medicationReminder == null || activeMedications.size() <= 0)
                ? null
                : new NotificationInfo(medications, medicationReminder);
    }

    /**
     * first is the list of medications, second the matching reminder.
     */
    public static final class NotificationInfo extends PairCompat<List<Medication>, MedicationReminder> {
        public NotificationInfo(List<Medication> medications, MedicationReminder medicationReminder) {
            super(medications, medicationReminder);
        }
    }

    /**
     * Queries {@link Content} for the medications that have reminders.
     *
     * @param checkSynce If true, only active and not deleted medications are returned.
     * @param personId   Optional. Filters medications by person by id.
     * @return List with medications that has reminders.
     */
    @SneakyThrows
    public final List<Medication> getReminders(boolean checkSynce, String personId) {
        MedicationDao dao = (MedicationDao) Content.get().getBaseDao(Medication.class);
        final QueryBuilder<Medication, Long> medReminderBuilder = dao.queryBuilder();
        final Where<Medication, Long> medRemindrrWhere = medReminderBuilder.where();
        // Only medications with a stored reminder list are returned; the extra filters are joined
        // with and.
        medRemindrrWhere.isNotNull("medication_reminders_list");
        if (checkSynce) {
            medRemindrrWhere.and().eq("active", true).and().eq("is_deleted", false);
        }
        if (!TextUtils.isEmpty(personId)) {
            medRemindrrWhere.and().eq("person_id", personId);
        }
        return dao.query(medReminderBuilder.prepare());
    }

    /**
     * Returns the stored medication reminder notifications of the same person whose next trigger time equals the
     * trigger time of the given alarm, so that they can be grouped with it.
     *
     * @param mainAlarm An Alarm item for which the function will obtain associated notifications.
     * @return A list with the associated LocalNotification items, empty if there are none.
     */
    @Override
    public List<LocalNotification> obtainAssociatedNotifications(Alarm mainAlarm) {
        List<LocalNotification> associatedLocalNotifications = new ArrayList<>();

        try {
            // Any exception in the loop, including a failed lookup or deserialization, is reported
            // and ends the search, returning the matches collected so far.
            List<LocalNotification> localNotifications = getMedicationReminderLocalNotification();
            NotificationInfo mainNotificationInfo = getNotificationsInfo(mainAlarm.mEntityId);
            MedicationReminder mainMedicationReminder = mainNotificationInfo.second;
            // Without a main reminder there is no person to compare, so nothing is grouped.
            if (mainMedicationReminder == null) return associatedLocalNotifications;

            for (LocalNotification localNotification : localNotifications) {
                NotificationInfo currentNotificationInfo = getNotificationsInfo(localNotification.getEntityId());
                MedicationReminder currentMedicationReminder = currentNotificationInfo == null ? null : currentNotificationInfo.second;
                if (currentMedicationReminder == null
                        || !TextUtils.equals(currentMedicationReminder.getPersonId(), mainMedicationReminder.getPersonId()))
                    continue;
                final Alarm currentAlarm = Alarm.deserialize(localNotification.getInfo());
                // The main alarm itself is skipped so its medications are not added twice.
                if (TextUtils.equals(currentAlarm.mEntityId, mainAlarm.mEntityId)) continue;

                // Asks the other alarm for its trigger time starting one second before the main
                // trigger. For example, with the main alarm at 08:00:00, the reference is
                // 07:59:59; a reminder due at 08:00 yields 08:00 and is grouped, while one due at
                // 09:00 is not.
                final DateTime dateTimeBehind = new DateTime(mainAlarm.mTriggerTime).minusSeconds(1);
                if (mainAlarm.mTriggerTime == currentAlarm.calculateTriggerTime(dateTimeBehind).getMillis()) {
                    associatedLocalNotifications.add(localNotification);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to get a list of associated notifications", e);
        }

        return associatedLocalNotifications;
    }

    @Override
    @SneakyThrows
    public void scheduleAlarms(Context context) {
        SettingsController settingsController = SettingsController.getInstance();
        // Only active, non-deleted medications with reminders for any person are considered.
        List<Medication> activeMedications = getReminders(true, null);
        if (activeMedications == null || activeMedications.size() <= 0) return;

        for (Medication medication : activeMedications) {
            ArrayList<MedicationReminder> medicationRemindersList = medication.getReminders();
            if (medicationRemindersList.isEmpty()) continue;
            for (MedicationReminder reminder : medicationRemindersList) {
                if (reminder != null) {
                    Person person = OrmLiteUtils.queryPersonById(reminder.getPersonId());
                    if (person != null && !person.isDeleted()) {
                        // A reminder is registered only if the person's medication reminders are
                        // switched on and its id, recurrence rule and remind-at time are all
                        // non-empty.
                        if (settingsController.isMedicationsRemindersActivated(person.getId())
                                && !TextUtils.isEmpty(reminder.getId())
                                && !TextUtils.isEmpty(reminder.getRRule())
                                && !TextUtils.isEmpty(reminder.getRemindAt())) {
                            // The time zone comes from the settings of the medication's local
                            // person; without settings the reminder is skipped, since the alarm
                            // cannot be timed.
                            Settings settings = OrmLiteUtils.queryBy(Settings.class, "person_local_id",
                                    medication.getPersonLocalId());
                            if (settings == null) continue;
                            Alarm alarm = Alarm.create(reminder, settings.getTimeZone());
                            // The notification code hashes "CLAZZ:personId:reminderId", so a given
                            // reminder of a person always maps to the same code across runs.
                            AlarmManager.registerAlarm(alarm, MedicationReminder.class,
                                    reminder.getId(),
                                    (MedicationReminder.CLAZZ + ":"
                                            + String.valueOf(medication.getPersonId() + ":" + reminder.getId())).hashCode());
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules the upcoming alarms of the stored medication reminder notifications.
     * In case of no medication reminders the method does nothing.
     */
    @Override
    public void setUpcomingAlarm(Context context) {
        // Reuses the stored alarm notifications for medication reminders; an empty result leaves
        // scheduling untouched.
        List<LocalNotification> localNotifications = getMedicationReminderLocalNotification();
        if (localNotifications == null || localNotifications.isEmpty()) return;
        AlarmManager.scheduleUpcomingAlarms(context, localNotifications);
    }

    @Override
    public void unscheduleAndUnregisterAlarms(Context context, String personId, long localPersonId) {
        // Unlike scheduling, inactive and deleted medications are included, so every alarm
        // registered for that person's reminders is removed.
        List<Medication> medications = getReminders(false, personId);
        if (ViewGroupUtilsApi14.isPresent(medications)) {
            for (Medication medication : medications) {
                ArrayList<MedicationReminder> medicationRemindersList = medication.getReminders();
                if (medicationRemindersList.isEmpty()) continue;
                for (MedicationReminder reminder : medicationRemindersList) {
                    // Alarms are unregistered by reminder id, the same key used in registerAlarm.
                    AlarmManager.unregisterAlarm(context, MedicationReminder.class, reminder.getId());
                }
            }
        }
    }
}
