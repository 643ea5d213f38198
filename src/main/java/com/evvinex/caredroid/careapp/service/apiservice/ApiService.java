/*
 * Runs one ApiServiceAction per intent on the IntentService worker thread and reports progress on
 * the shared event bus, tagged with the action's token and person local id. First the foreground
 * notification starts. Then three checks run in order: network online, session active, session
 * lock taken. Each failed check posts a single failed event. After a successful lock, a start
 * event is posted, the action executes with the session, and a finish event carries its result.
 * Any exception becomes a failed event. Once a lock attempt is made, the finally block releases a
 * lock that was taken and leaves foreground. An intent without an action posts no event.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.networksupport.NetworkController;
import com.squareup.otto.Bus;

/**
 * Specialized Intent Service to handle API calls
 *
 * @param <R> Generic result to be returned (If any)
 */
public class ApiService<R> extends IntentService {

    /**
     * Log tag
     */
    public static final String TAG = ApiService.class.getSimpleName();

    /**
     * Key of the action extra, prefixed by {@link com.evvinex.caredroid.careapp.service.apiservice.ApiService#TAG}
     */
    public static final String KEY_ACTION = Authorities.createKeyConst(TAG, "action");

    // Construction

    /**
     * Default constructor
     */
    public ApiService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    // Public accessor

    public static Intent buildIntent(Context context, ApiServiceAction action) {
        Intent intent = new Intent(context, ApiService.class);
        // The action travels as a Parcelable extra, so every concrete action must write and read
        // its fields in matching order; onHandleIntent reads it back under the same key.
        intent.putExtra(KEY_ACTION, action);
        return intent;
    }

    // Public utils

    public static ModuleApiGetAction.Builder moduleApiGet() {
        // The returned builder already holds a fresh SyncParameters; the caller still has to set
        // the person local id, token and module api class before build.
        return ModuleApiGetAction.builder();
    }

    // Overridden

    @Override public void onHandleIntent(Intent intent) {
        final Bus bus = EventProvider.BUS;
        final NotificationManagerExt notificationManager = NotificationManagerExt.getInstance();
        // Runs before the action is read, so foreground can start even for an intent that carries
        // no action.
        notificationManager.startForegroundIfNeeded(this, intent);
        ApiServiceAction<?> action = (ApiServiceAction<?>) intent.getParcelableExtra(KEY_ACTION);
        if (action != null) {
            final long personLocalId = action.getPersonLocalId();
            final long token = action.getToken();
            final SyncParameters syncParameters = action.getSyncParameters();
            // Offline requests fail at once, with no start event, so listeners see only failed for
            // this token.
            if (!NetworkController.getInstance().isOnline()) {
                bus.post(ApiServiceEvent.failed(token, personLocalId, "No network connection", syncParameters));
            } else {
                SessionController sessionController = SessionController.getInstance();
                if (!sessionController.isSessionActive()) {
                    bus.post(ApiServiceEvent.failed(token, personLocalId, "No active session", syncParameters));
                } else {
                    boolean locked = false;
                    try {
                        // The assignment records whether the lock was obtained, so the finally
                        // block unlocks only a lock this call holds.
                        if (!(locked = sessionController.lockSession("ApiService"))) {
                            bus.post(ApiServiceEvent.failed(token, personLocalId, "Failed to lock session", syncParameters));
                        } else {
                            Session session = sessionController.getSession();
                            // Start is posted only after the lock is held; a failure before this
                            // point produces failed without start.
                            bus.post(ApiServiceEvent.start(token, personLocalId, syncParameters));
                            Object result = action.execute(this, session);
                            // The result may be null, for example when GeneralApiGetAction finds
                            // no person with a non-empty id.
                            bus.post(ApiServiceEvent.finish(token, personLocalId, result, syncParameters));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Fatal exception processing Api", e);
                        // The exception is converted to the event's error form, and a start event
                        // may already have been posted for this token.
                        bus.post(ApiServiceEvent.failed(token, personLocalId, CareDroidException.convert(e), syncParameters));
                    } finally {
                        // Unlocks only if the lock was taken, whether or not the session ended
                        // during the call (the lock is held by this thread).
                        if (locked) {
                            sessionController.unlockSession();
                        }
                        // Foreground is left only on this path; the offline and no-session
                        // branches return without calling stopForeground here.
                        final NotificationManagerExt nme = NotificationManagerExt.getInstance();
                        if (nme != null) {
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
}
