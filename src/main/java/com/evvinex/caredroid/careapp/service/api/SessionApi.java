/*
 * Signs out the current account and loads the signed-in person together with their related
 * records. unauthenticate is the main entry point. While holding a class-wide lock, and only when
 * no logout is already marked in progress, it signals the start of logout and clears view-model
 * and preference stores. It then calls signOut, which locks the session, makes best-effort remote
 * logout and device-removal requests, and unlocks. After that it runs deleteDatabaseDependencies,
 * removes the stored account, cookies and per-feature preferences, and signals the end of logout.
 * The person helpers query Contact, Dossier and settings rows by the person's local id through the
 * shared Content DAOs.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.lifecycle.PersistentViewModelProvider;
import androidx.transition.ViewGroupUtilsApi14;

import com.bugsnag.android.Bugsnag;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.DatabaseManager;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.PushNotificationController;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.DeviceInfo;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.utils.FileCache;
import com.evvinex.caredroid.careapp.utils.FileCacheController;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.sharedpref.ManagedSharedPreferences;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import lombok.SneakyThrows;

public final class SessionApi {

    /**
     * Monitor held for the whole of unauthenticate, so a second caller waits until the first has
     * finished before it checks the logging-out flag.
     */
    public static final Object sLock = new Object();

    /**
     * Clears caches and scheduled work tied to the current account, then closes and deletes the
     * databases. Each step runs at most once; the first exception skips every later step.
     */
    public static void deleteDatabaseDependencies(Context context) {
        try {
            // apply() writes asynchronously, so the cleared card preferences may not be on disk
            // yet when this method returns.
            CardsPreferences.cardsPreferences.edit().clear().apply();
            // Reaches into the shared executor's client to evict its HTTP response cache; eviction
            // is skipped when either the client or its cache is absent.
            OkHttpClient client = HttpExecutor.getInstance().mClient;
            if (null != client) {
                Cache cache = client.cache();
                if (null != cache) {
                    // An eviction failure is caught here, so it never reaches the outer catch and
                    // the file, scan, alarm and uploads cleanup below still runs.
                    try {
                        cache.evictAll();
                    } catch (Exception e) {

                    }
                }
            }

            ViewGroupUtilsApi14.clearCaches(context);
            PlatformUtils.deleteCacheFiles(context);
            ScanCache.get(context).deleteCache();
            // Cancels everything scheduled through the app's alarm wrapper, so nothing set up for
            // the previous account fires after sign-out.
            AlarmManager.unscheduleAll(context);
            // The uploads cache is looked up by name and may not be registered, so a null result
            // is tolerated.
            FileCache uploadsCache = FileCacheController.getInstance().findCache("uploads");
            if (null != uploadsCache) {
                uploadsCache.clearCache();
            }
        } catch (Exception e) {
            // The failure is reported rather than rethrown, so unauthenticate goes on to remove
            // the session and cookies.
            CareDroidBugReport.report("Failed to fully complete deleteDatabaseDependencies process. DANGER, potential clean up may have been missed", e);
        } finally {
            // In finally so the databases are closed and deleted even when an earlier cleanup step
            // throws.
            DatabaseManager.INSTANCE.closeDatabases();
        }
    }

    /**
     * Attaches the first Contact, Dossier and Settings rows whose person_local_id matches the
     * person's local id. Each may be null when no row exists, and a null person is left untouched.
     * SneakyThrows lets the checked SQLException from the queries escape without a throws clause.
     */
    @SneakyThrows
    public static void fillContactDossierSettings(Content content, Person person) {
        if (null != person) {
            Contact contact = content.getBaseDao(Contact.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
            Dossier dossier = content.getBaseDao(Dossier.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
            Settings settings = content.getBaseDao(Settings.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();

            person.setContact(contact);
            person.setDossier(dossier);
            person.setSettings(settings);
        }
    }

    /**
     * Loads the person for the session controller's current person id and fills in contact,
     * dossier and settings; if the lookup yields null, null is returned with nothing filled in.
     */
    public static Person getSessionUser(Context context) {
        Content content = Content.get();
        Person person = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());

        fillContactDossierSettings(content, person);

        return person;
    }

    /**
     * Builds a new Person rather than changing the given one. Only the id, local id and beloved
     * flag are copied. Contact, dossier and caregiver settings are then queried by local id; plain
     * Settings is not, unlike in fillContactDossierSettings. A null person throws on the first
     * line.
     */
    @SneakyThrows
    public static Person joinPersonInfos(Content content, Person person) {
        Person joinedPerson = Person.create(person.getId());
        joinedPerson.setLocalId(person.getLocalId());
        joinedPerson.setIsBeloved(person.isBeloved());

        Contact contact = content.getBaseDao(Contact.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
        joinedPerson.setContact(contact);

        Dossier dossier = content.getBaseDao(Dossier.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
        joinedPerson.setDossier(dossier);

        CareGiverSettings careGiverSettings = content.getBaseDao(CareGiverSettings.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
        joinedPerson.setCareGiverSettings(careGiverSettings);

        return joinedPerson;
    }

    /**
     * Asks the server to unregister this device by sending a DELETE to devices with the device
     * info for the current FCM token as its JSON body. Nothing is sent without a token, and every
     * exception is swallowed, so a failed request never blocks logout.
     */
    public static void requestDeleteDevice(Context context, Session session) {
        try {
            String fcmToken = PushNotificationController.getInstance().getFcmToken();
            if (!TextUtils.isEmpty(fcmToken)) {
                DeviceInfo deviceInfo = new DevicesApi().getDeviceInfo(context, fcmToken);
                HttpRequest.Builder builder = HttpRequest.Builder.newUri();
                builder.mSession = session;
                builder.mMethod = HttpRequest.Method.DELETE;
                builder.append("devices");
                HttpRequest request = builder.build();
                request.mContent = GsonFactory.getCacheFactory().toJson(deviceInfo);
                HttpExecutor.getInstance().execute(request);
            }
        } catch (Exception e) {
            // ignore (or not), its just a bonus thing, we're logging out anyway
        }
    }

    /**
     * The remote calls are made only when lockSession(tag) succeeds; otherwise the method does
     * nothing. Each call has its own catch, so a failed logout call still lets the device request
     * run. The finally always unlocks the session, and only exceptions from locking or unlocking
     * reach the outer catch and get reported.
     */
    public static void signOut(Context context, String tag) {
        SessionController controller = SessionController.getInstance();
        try {
            if (controller.lockSession(tag)) {
                // get session now, after locking it and before unlocking it.
                Session session = controller.getSession();
                try {
                    try {
                        // A null session or credentials object ends in an exception here, which
                        // the surrounding catch absorbs like any other failure of this call.
                        new AuthApiImpl(context).walmartLogout(session.getWalmartAuthCredentials().getRefreshToken());
                    } catch (Exception e) {
                        // ignore (or not), its just a bonus thing, we're logging out anyway
                    }

                    try {
                        requestDeleteDevice(context, session);
                    } catch (Exception e) {
                        // ignore (or not), its just a bonus thing, we're logging out anyway
                    }
                } finally {
                    controller.unlockSession();
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to lockSession()", e);
        }
    }

    /**
     * Does nothing while mIsLoggingOut is set. The remote sign-out needs the session, so it runs
     * before deleteDatabaseDependencies and setSession(null). Any exception skips the remaining
     * steps, calls logoutFailed and is reported; logoutFinished is then not reached.
     */
    public static void unauthenticate(Context context, String tag) {
        synchronized (sLock) {
            try {
                if (!SessionController.getInstance().mIsLoggingOut) {
                    SessionController.getInstance().logoutStarted();

                    // View models and managed preferences are cleared before the network sign-out,
                    // so the old account's UI state is gone even if a later step fails.
                    PersistentViewModelProvider.clear();
                    ManagedSharedPreferences.clearAll();

                    signOut(context, tag);

                    // Delete stuff
                    deleteDatabaseDependencies(context);

                    // clear session cache
                    SessionController controller = SessionController.getInstance();
                    // The stored session and account are removed before the in-memory session is
                    // set to null.
                    AccountServiceHelper.deleteSession(controller.mContext);
                    AccountServiceHelper.delete(controller.mContext);
                    controller.setSession(null);

                    // clear cookies
                    CookieSyncManager.createInstance(context);
                    CookieManager.getInstance().removeAllCookie();
                    CookieSyncManager.getInstance().sync();

                    SettingsController.getInstance().clearPrefs();
                    ReferralController.getInstance().clearSessionValues();
                    WebFlowViewController.getInstance().mPrefs.edit().remove("web_flow_state").apply();
                    PushNotificationController.getInstance().clearPrefs();

                    // Blocks the calling thread for 2000 ms while it still holds sLock, before the
                    // theme and crash-report data are reset.
                    PlatformUtils.sleepQuietly(2000L);

                    CareDroidTheme.getInstance().reset();
                    // Drops the Extras metadata tab and the user id, email and name from Bugsnag,
                    // so later crash reports are not tied to the old account.
                    Bugsnag.getClient().clearTab("Extras");

                    Bugsnag.getClient().setUser(null, null, null);

                    SessionController.getInstance().logoutFinished();
                }
            } catch (Exception e) {
                // The wrapped exception is handed to the controller as a failed logout and then
                // reported; nothing is rethrown to the caller.
                SessionController.getInstance().logoutFailed(new CareDroidException(e));
                CareDroidBugReport.report("Failed to fully complete unauthentication process. DANGER, potential clean up may have been missed", e);
            }
        }
    }

}
