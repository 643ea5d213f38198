/*
 * Turns locally stored notification rows into one Android status-bar notification and keeps
 * push-related preferences. A content observer on the Notification table starts a
 * BuildNotificationTask on each change. The task trims stored rows, selects those not yet
 * notified, builds either a single or a stacked notification, and posts or cancels it under
 * NOTIFICATION_LOADER_ID. The controller is a process-wide singleton that registers itself for
 * session and settings callbacks and registers or unregisters the observer as the session and
 * notification settings change. A private SharedPreferences file holds the FCM token and a set of
 * notification ids, and the accessor methods guard it with sLock.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.service.PushNotificationService;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.ui.activity.LandingActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsAdapter;
import com.evvinex.caredroid.session.SessionChangeCallback;
import com.evvinex.caredroid.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.picasso.RequestCreator;
import com.walmart.caredroid.R;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reacts to session and settings events so that notifications stop after logout, invalidation or
 * reconciliation and resume after registration or when notifications are enabled.
 */
public class PushNotificationController implements SessionChangeCallback, SettingsController.Callback {

    /**
     * Serves both as the observer key on the Notification DAO and as the Android notification id,
     * so each build replaces or cancels the same single notification.
     */
    public static final int NOTIFICATION_LOADER_ID = Authorities.createLoaderId(PushNotificationController.class.getSimpleName(), "notification.loader.id");

    public static final String PUSH_NOTIFICATIONS = CareDroidAuthorities.createPrefsConst("push_notifications");

    /**
     * Set once by createInstance; getInstance throws until then.
     */
    public static PushNotificationController sInstance;
    /**
     * Guards the preference accessors and the instance check in getInstance, while createInstance
     * is synchronized on the class instead.
     */
    public final static Object sLock = new Object(); // avoid locking on ME

    public final Context mContext;

    public final SharedPreferences mPrefs;

    /**
     * Maps a notification's icon key to the module title used when no author is known.
     * "share_accept" and "shared" map to the same title.
     */
    public final static HashMap<String, Integer> sModuleNames= new HashMap<>(10);

    /**
     * Empty set used to seed and reset the stored ids and returned when none are stored.
     */
    public final static Set<String> DEFAULT_NOTIFICATION_IDS = new HashSet<>();

    public final NotificationObserver mNotificationObserver;

    static {
        sModuleNames.put("calendar", R.string.module_title_calendar);
        sModuleNames.put("contacts", R.string.module_title_contacts);
        sModuleNames.put("share_accept", R.string.module_title_sharewith);
        sModuleNames.put("shared", R.string.module_title_sharewith);
        sModuleNames.put("medications", R.string.module_title_medications);
        sModuleNames.put("medication_reminders", R.string.module_title_medication_reminders);
        sModuleNames.put("notes", R.string.module_title_notes);
        sModuleNames.put("to-dos", R.string.module_title_todos);
        sModuleNames.put("uploads", R.string.module_title_photosfiles);
        sModuleNames.put("journal", R.string.module_title_journal);
        sModuleNames.put("inbox", R.string.module_title_inbox);
        sModuleNames.put("achievement", R.string.module_title_achievements);
    }

    /**
     * Display data for one notification. mIcon and mModuleTitle are only filled when no avatar was
     * obtained, otherwise they stay 0.
     */
    public static class NotificationInfo {
        public Bitmap mAvatar;
        public String mAuthor;
        public @DrawableRes int mIcon;
        public @StringRes int mModuleTitle;
        public Notification mNotification;
    }

    /**
     * Returns null for a null notification. When the notification names an avatar person, the
     * first matching Contact supplies the author name and an avatar bitmap. Whenever no avatar
     * results, the icon key fills mIcon and mModuleTitle instead.
     */
    public static NotificationInfo getNotificationInfo(final Context context, final Content content, final Notification notification) {
        NotificationInfo notificationInfo = null;
        if (notification != null) {
            notificationInfo = new NotificationInfo();
            notificationInfo.mNotification = notification;
            if (null != notification.getAvatarPersonId()) {
                Contact contact = null;
                try {
                    // Matches contact_for_person_id against the avatar person id. A SQLException
                    // is reported and leaves contact null, so neither author nor avatar is set.
                    final QueryBuilder<Contact, Long> queryBuilder = content.getBaseDao(Contact.class).queryBuilder();
                    final Where<Contact, Long> where = queryBuilder.where();
                    where.eq("contact_for_person_id", notification.getAvatarPersonId());
                    contact = content.getBaseDao(Contact.class).queryForFirst(queryBuilder.prepare());
                }
                catch (final SQLException exc) {
                    CareAppException.manageException(context, "PushNotificationController", "Error notifications", exc,null);
                }

                if (contact != null) {
                    Bitmap avatar = null;
                    notificationInfo.mAuthor = contact.getBestName();
                    try {
                        String avaturi = contact.getAvatarMedium();
                        // Without a medium avatar URL, an avatar is generated from the contact's
                        // names and the color in that person's CareGiverSettings row, falling back
                        // to the profile icon.
                        if (TextUtils.isEmpty(avaturi)) {
                            Content content1 = Content.get();
                            QueryBuilder<CareGiverSettings, Long> queryBuilder1;
                            queryBuilder1 = content1.getBaseDao(CareGiverSettings.class).queryBuilder();
                            Where<CareGiverSettings, Long> where1;
                            where1 = queryBuilder1.where();
                            where1.eq("person_id", contact.getContactForPersonId());
                            CareGiverSettings settings = content1.getBaseDao(CareGiverSettings.class).queryForFirst(queryBuilder1.prepare());
                            avaturi = contact.getContactForPersonId();
                            avatar = CareDroidPicasso.AvatarRequest.makeAvatarBitmap(context,contact.getBestName(), contact.getFullName(),settings.getColor() , false);
		                    if (avatar == null) {
			                    avatar = ViewGroupUtilsApi14.getBitmapFromVectorDrawable(context, R.drawable.icon_profile);
		                    }
                        } else {
	                    	// With a URL, the image is loaded through RequestCreator.get(), which
	                    	// loads synchronously and must not run on the main thread; the caller
	                    	// here is doInBackground.
	                    	RequestCreator creator = ViewGroupUtilsApi14.with(context).load(avaturi);
	                    	creator.placeholder(R.drawable.icon_profile);
                            avatar = creator.get();
		                    if (avatar == null) {
			                    avatar = ViewGroupUtilsApi14.getBitmapFromVectorDrawable(context, R.drawable.icon_profile);
		                    }
                        }

	                }
                    catch (Exception exception) {
	                    // Any exception while building the avatar leaves mAvatar null, so the
	                    // module icon branch below runs.
	                    avatar = null;
                    }
                    notificationInfo.mAvatar = avatar;
                }
            }
            // Also reached when a contact was found but its avatar failed, so such a notification
            // gets the author as title and a module icon.
            if ( null == notificationInfo.mAvatar ) {
                final String icon = notification.getIcon();
                try {
                    // When either lookup returns null, unboxing into the int field throws; the
                    // catch reports it and leaves the unset field at 0. For example, a key present
                    // in sModuleIconResources but absent from sModuleNames sets mIcon and leaves
                    // mModuleTitle at 0.
                    notificationInfo.mIcon = NotificationsAdapter.sModuleIconResources.get(icon);
                    notificationInfo.mModuleTitle = sModuleNames.get(icon);
                }
                catch (final Exception exc) {
                    final StringBuilder builder = new StringBuilder("Unable to set notification info.");
                    builder.append(" Icon = ").append(icon);
                    builder.append(", Item Path = ").append(notification.getItemPath());
                    CareDroidBugReport.report(builder.toString(), exc);
                }
            }
        }
        return notificationInfo;
    }

    /**
     * Background job that reads the Notification table and returns a notification builder, or null
     * when nothing should be shown. onSuccess then posts or cancels it.
     */
    public static class BuildNotificationTask extends EnhancedAsyncTask<Void,Integer,NotificationCompat.Builder> {

        public final Content mContent;
        public final Context mContext;
        public final NotificationManagerExt mNotificationManagerExt;

        public BuildNotificationTask(final Tracker tracker, final Content content, final Context context) {
            super(tracker);

            mContent = content;
            mContext = context;
            mNotificationManagerExt = NotificationManagerExt.getInstance();
        }

        /**
         * Builds the tap action. A null notification or item path opens the launch URI with
         * notifications=true. Otherwise it opens the item's module URI with notificationId. Both
         * get source=notification, and the module resolved from the final URI supplies the
         * analytics type, "Unknown" when its config has none.
         */
        public final PendingIntent contentIntent(final Notification notification) {
            Uri.Builder uriBuilder;
            if ((null == notification) || (null == notification.getItemPath())) {
                final ModuleCiUri ciUri = new ModuleCiUri();
                ciUri.segment("launch");
                final String showNotifications = Boolean.toString(true);
                if (!TextUtils.isEmpty(showNotifications)) {
                    ciUri.mBuilder.appendQueryParameter("notifications", showNotifications);
                }
                uriBuilder = ciUri.build().buildUpon();
            }
            else {
                final Uri uri = ModuleCiUri.fromItemPath(notification.getItemPath());
                uriBuilder = uri.buildUpon().appendQueryParameter("notificationId", notification.getId());
            }

            final Uri uri =
                    uriBuilder.appendQueryParameter("source", "notification")
                            .build();

            final Intent intent = LandingActivity.createRestartLandingIntent(mContext);
            intent.setData(uri);

            intent.putExtra(NotificationManagerExt.EXTRA_TRACK_NOTIFICATION_VIEWED, true);
            intent.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_SOURCE, "Marketing push");
            final ModuleResolver resolver = ModulesProvider.getInstance().getResolver(uri);
            if (null != resolver) {
                final ModuleConfig config = resolver.mConfig;
                if (null != config) {
                    String notificationType = config.getAnalyticsType();
                    if (null == notificationType) {
                        notificationType = "Unknown";
                    }
                    intent.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_TYPE, notificationType);
                }
            }

            // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent and creates a new one,
            // so the fresh extras are used rather than stale ones.
            return PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        /**
         * Title is the author when a contact was found, else the module title, else the app name.
         * For example, icon key "notes" with no avatar gives the notes module title and that
         * module's icon as the large icon. Returns null only for a null notification.
         */
        public final synchronized NotificationCompat.Builder buildSmallNotification(final Context context, final Content content, final Notification n) {
            NotificationCompat.Builder builder = null;
            final NotificationInfo ni = getNotificationInfo(context, content, n);
            if (null != ni) {
                builder = new NotificationCompat.Builder(context, "channel_inbox_calendar_alerts");
                builder.setContentText(Html.fromHtml(n.getPushHtml()));
                builder.setContentIntent(contentIntent(n));
                builder.setSmallIcon(R.drawable.icon_wellness);
                if ( null == ni.mAuthor ) {
                    if ( ni.mModuleTitle == 0 ) {
                        builder.setContentTitle(context.getString(R.string.app_name));
                    }
                    else {
                        builder.setContentTitle(context.getString(ni.mModuleTitle));
                    }
                }
                else {
                    builder.setContentTitle(ni.mAuthor);
                }
                if ( null == ni.mAvatar ) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ni.mIcon));
                }
                else {
                    builder.setLargeIcon(ni.mAvatar);
                }
            }
            return builder;
        }

        /**
         * Collapses several pending notifications into one inbox-style entry, one line per push
         * HTML plus a summary with the count. For example, three rows format the detail text with
         * 3. Tapping opens the launch URI with notifications=true. Returns null for a null or
         * empty list.
         */
        public final NotificationCompat.Builder buildStackedNotification(final Context context, final List<Notification> notifications) {
            NotificationCompat.Builder builder = null;
            if (notifications != null && notifications.size() > 0) {
                builder = new NotificationCompat.Builder(context, "channel_inbox_calendar_alerts");

                final String title = context.getString(R.string.notification_stack_title);
                final String text = context.getString(R.string.notification_stack_detail_text, notifications.size());
                final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                inboxStyle.setSummaryText(text);
                for (final Notification notification : notifications) {
                    inboxStyle.addLine(Html.fromHtml(notification.getPushHtml()));
                }

                builder.setSmallIcon(R.drawable.icon_wellness);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setStyle(inboxStyle);
                builder.setContentIntent(contentIntent(null));
            }
            return builder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public NotificationCompat.Builder doInBackground(Void... params) {
            NotificationCompat.Builder builder = null;
            final Context context = mContext;
            final Content content = mContent;
            try {
                final BaseDao<Notification> notificationsDao = content.getBaseDao(Notification.class);
                QueryBuilder<Notification, Long> queryBuilder = notificationsDao.queryBuilder();
                // Sorted oldest first, so deleting the leading length-100 rows keeps the 100
                // newest. For example, 130 rows lose their 30 oldest.
                final List<Notification> allNotifications = queryBuilder.orderBy("created_at", true).query();
                if (null != allNotifications) {
                    final int length = allNotifications.size();
                    if (length > 100) {
                        notificationsDao.delete(allNotifications.subList(0, length-100));
                    }
                }

                final BaseDao<Settings> settingsDao = content.getBaseDao(Settings.class);
                final QueryBuilder<Settings, Long> settingsBuilder = settingsDao.queryBuilder();
                final Where<Settings, Long> settingsWhere = settingsBuilder.where();
                // Settings is read from its single row with id "singleton". A non-empty highest
                // read sequence further limits the pending query to rows with a greater seq.
                settingsWhere.eq("id", "singleton");
                final Settings settings = settingsDao.queryForFirst(settingsWhere.prepare());

                String highestSeqRead = null;
                if ( null != settings ) {
                    highestSeqRead = settings.getHighestNotificationSeqRead();
                }
                // The builder is reused for the second query, so reset clears the first query's
                // ordering before the pending-row conditions are added.
                queryBuilder.reset();
                queryBuilder.orderBy("created_at", true);
                // Pending rows have a level above 0, are not yet notified and arrived by push,
                // oldest first.
                final Where<Notification, Long> where = queryBuilder.where();
                where.gt("level",0).and().eq("notified",false).and().eq("received_push", true);
                if ( !TextUtils.isEmpty(highestSeqRead)) {
                    where.and().gt("seq", highestSeqRead);
                }
                final List<Notification> notifications = queryBuilder.query();
                if (null != notifications && !notifications.isEmpty()) {
                    // Exactly one pending row gets the detailed single layout; two or more get the
                    // stacked one.
                    if (1 == notifications.size()) {
                        builder = buildSmallNotification(context, content, notifications.get(0));
                    } else {
                        builder = buildStackedNotification(context, notifications);
                    }
                    // Only play sound and lights if there are unconfirmed pushes
                    where.and().eq("confirmed", false);
                    // confirmed=false was appended to the same where, so countOf counts only the
                    // pending rows that are still unconfirmed.
                    if ((0 < queryBuilder.countOf()) && (null != builder)) {
                        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
                    }
                }
                if ( null != builder ) {
                    // Dismissing the notification sends ACTION_NOTIFY to PushNotificationService
                    // through this delete intent.
                    final Intent intent = new Intent(PushNotificationService.ACTION_NOTIFY, null, context, PushNotificationService.class);
                    final PendingIntent pendingIntent = PendingIntent.getService(context, PushNotificationService.REQUEST_CODE, intent, 0);
                    builder.setDeleteIntent(pendingIntent);
                }
            }
            catch (final Exception exc) {
                 // Failures are reported, and whatever builder was assigned before the failure is
                 // still returned.
                 CareAppException.manageException(context, "BuildNotificationTask", "Error notifications", exc,null);
            }
            return builder;
        }

        @Override
        public void onSuccess(NotificationCompat.Builder builder) {
            // A null result cancels the posted notification, which clears it once no pending rows
            // remain.
            if (builder == null) {
                mNotificationManagerExt.mNotificationManager.cancel(NOTIFICATION_LOADER_ID);
            } else {
                mNotificationManagerExt.notify(NOTIFICATION_LOADER_ID,builder);
            }
        }
    }

    /**
     * Observer registered on the Notification DAO. Every reported change triggers a rebuild.
     */
    public static class NotificationObserver implements ContentObserver {

        public final EnhancedAsyncTask.Tracker mTaskTracker = new EnhancedAsyncTask.Tracker();

        public final Content mContent;
        public final Context mContext;

        @SuppressWarnings("ResourceType")
        public NotificationObserver(final Context context) {
            mContext = context;
            mContent = Content.get();
            final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        public void onContentChanged(long observableIds) {
            // Every change, whatever ids are passed, starts a new BuildNotificationTask tied to
            // the shared mTaskTracker.
            new BuildNotificationTask(mTaskTracker, mContent, mContext).cancelPreviousAndExecuteParallel();
        }

    }

    /**
     * Registers with the session and settings controllers and seeds the stored id set with the
     * empty default when it is absent. It then creates the observer before calling
     * setContentObserver, because registration hands that observer to the DAO.
     */
    public PushNotificationController(final Context context) {
        super();
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PUSH_NOTIFICATIONS, Context.MODE_PRIVATE);

        SessionController.getInstance().mSessionCallbacks.add(this);
        SettingsController.getInstance().mSettingsCallbacks.add(this);

        final SharedPreferences.Editor editor = mPrefs.edit();

        if (!isPrefExists("notificationIds")) {
            editor.putStringSet("notificationIds",  DEFAULT_NOTIFICATION_IDS);
        }

        editor.apply();

        // set up the observer
        mNotificationObserver = new NotificationObserver(mContext);
        setContentObserver(true);
    }

    public static synchronized PushNotificationController createInstance(final Context context) {
        if (null == sInstance) {
            // The application context keeps the singleton from holding an activity. Later calls
            // return the first instance whatever context they pass.
            sInstance = new PushNotificationController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException until createInstance has run.
     */
    public static PushNotificationController getInstance() {
        synchronized (sLock) {
            if (null == sInstance) {
                throw new IllegalStateException("PushNotification controller instance invalid");
            }
            return sInstance;
        }
    }

    public final boolean isPrefExists(final String key) {
        synchronized (sLock) {
            return mPrefs.contains(key);
        }
    }

    /**
     * Adds one id to the stored set; an id already present leaves the set unchanged.
     */
    public void addNotificationId(final String id) {
        synchronized (sLock) {
            final SharedPreferences.Editor editor = mPrefs.edit();
            // copy, since the set returned by SharedPreferences must not be modified
            final Set<String> stringset = new HashSet<>(getNotificationIds());
            stringset.add(id);
            editor.putStringSet("notificationIds", stringset);
            editor.apply();
        }
    }

    /**
     * Resets the ids to the empty default set rather than removing the key.
     */
    public void clearNotificationIds() {
        synchronized (sLock) {
            mPrefs.edit().putStringSet("notificationIds", DEFAULT_NOTIFICATION_IDS).apply();
        }
    }

    /**
     * Removes every key, the FCM token included. Afterwards getFcmToken returns null and
     * getNotificationIds the empty default.
     */
    public void clearPrefs() {
        synchronized (sLock) {
            mPrefs.edit().clear().apply();
        }
    }

    public String getFcmToken() {
        synchronized (sLock) {
            return mPrefs.getString("fcmToken", null);
        }
    }

    /**
     * Falls back to the empty default set when nothing is stored.
     */
    public Set<String> getNotificationIds() {
        synchronized (sLock) {
            return mPrefs.getStringSet("notificationIds", DEFAULT_NOTIFICATION_IDS);
        }
    }

    @Override
    public void onDatabaseReconciliationRequired(final CareDroidException exc) {
        // Unregisters the observer, so table changes stop building notifications until it is
        // registered again.
        setContentObserver(false);
    }

    @Override
    public void onSessionInvalidated(final CareDroidException exc) {
        setContentObserver(false);
    }

    @Override
    public void onSessionLogoutStarted() {
        setContentObserver(false);
    }

    @Override
    public void onSessionLogoutFailed(final CareDroidException exc) {
        // Both logout outcomes remove every posted notification of the app, not only the one under
        // NOTIFICATION_LOADER_ID, then stop observing.
        NotificationManagerExt.getInstance().mNotificationManager.cancelAll();
        setContentObserver(false);
    }

    @Override
    public void onSessionLogoutFinished() {
        NotificationManagerExt.getInstance().mNotificationManager.cancelAll();
        setContentObserver(false);
    }

    @Override
    public void onSessionRegistrationFinished() {
        // A finished registration resumes building notifications from table changes.
        setContentObserver(true);
    }

    @Override
    public void onSettingsNotificationChanged(final int idFlag, final boolean enable) {
        // idFlag is not consulted; the enable flag alone registers or unregisters the observer.
        setContentObserver(enable);
    }

    /**
     * Registration and removal both use NOTIFICATION_LOADER_ID as the key on the Notification DAO
     * obtained from Content.get().
     */
    public final void setContentObserver(final boolean register) {
        @SuppressWarnings("resource")
        final BaseDao<Notification> notificationsDao = Content.get().getSyncableDao(Notification.class, false);
        if (register) {
            notificationsDao.registerContentObserver(NOTIFICATION_LOADER_ID, mNotificationObserver);
        }
        else {
            notificationsDao.unregisterContentObserver(NOTIFICATION_LOADER_ID);
        }
    }

    public void setFcmToken(final String token) {
        synchronized (sLock) {
            // apply() writes to disk asynchronously, but the in-memory preferences update at once,
            // so getFcmToken sees the new token immediately.
            mPrefs.edit().putString("fcmToken", token).apply();
        }
    }

}
