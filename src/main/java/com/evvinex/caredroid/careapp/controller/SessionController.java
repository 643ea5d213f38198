package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.transition.ViewGroupUtilsApi14;

import com.bugsnag.android.Bugsnag;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionState;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.session.CaredroidSession;
import com.evvinex.caredroid.session.SessionChangeCallback;
import com.evvinex.caredroid.session.SessionManagement;
import com.evvinex.caredroid.utils.StringExt;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Controller giving access to the current session through the user session ID.
 * 2 ways of obtaining a session : 
 * 		- One shot : Use the method returning the Session, but be aware that the underlying session might have changed by then,
 * 	unless you know that there is no way for it to have been changed
 * 		- Try/Finally : This way, you can use the session with the guarantee that the session wont change, as long as you call unlockSession
 * before returning from the calling method.
 */
public class SessionController implements SessionManagement {

	public static final String PREFS_NAME = CareDroidAuthorities.createPrefsConst("session");

    /**
     * The same fixed id on every install, returned by getPersonId whenever no session is present.
     */
    public static final String TRY_PERSON_ID = StringExt.generateMD5("__TRY_USER__");

    // Preference keys
    private static final String KEY_EMAIL = "email";
    private static final String KEY_STATE = "sessionState";

    // Singleton data
    public static SessionController sInstance;

    // Thread safety objects
    public final Object mSessionLock = new Object();
    /**
     * Only mLogoutLock guards mIsLoggingOut; mSessionLock guards mSession and the stored state.
     */
    public final Object mLoginLock = new Object();
    public final Object mLogoutLock = new Object();

    // Thread local variable
    public final ThreadLocal<Session> mCurrentSession = new ThreadLocal<>();
    /**
     * Per thread: the scoped session and the name of whoever scoped it, used only to word the
     * error for a second lockSession call.
     */
    public final ThreadLocal<String> mLockSource = new ThreadLocal<>();

    // Context
    public final Context mContext;

    // Current session object
    public volatile Session mSession;

    // Preferences storing various session-dependant variables
    public final SharedPreferences mPrefs;

    // List of all enabled listeners
    public final Set<SessionChangeCallback> mSessionCallbacks;

    public boolean mIsLoggingOut;

    /**
     * Create the instance we will use to initialize the session object.
     *
     * @param context Context in which the session is initialized.
     * @return Session Controller instance
     */
    public static synchronized SessionController createInstance(Context context) {
        // The static synchronized method guards creation; getInstance reads the field without that
        // lock and throws until this has run.
        if (sInstance == null) {
            sInstance = new SessionController(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Get the instance to manage the session.
     *
     * @return SessionController instance.
     */
    public static SessionController getInstance() {
        // Read once into a local so the null check and the returned value see the same reference.
        final SessionController instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("Session Controller instance invalid");
        }

        return instance;
    }

    /**
     * Method used to log the {@link SessionState} into the bug report.
     *
     * @param e to log as an exception with the {@link SessionState} serialized.
     */
    public static void logSessionState(final Exception e) {
        // Any failure, including a missing instance, is ignored so reporting the original
        // exception cannot throw on its own.
        try {
            final SessionState sessionState = getInstance().getSessionState();
            CareDroidBugReport.report("Resolving session for fatal failure: SessionState = " + (sessionState == null ? "null" : sessionState.serialize()), e);
        } catch (Exception sessionEx) {
            // Ignore because the state may not exist
        }
    }

    /**
     * Creates the instance.
     * Normally obtained by calling {@link #createInstance(android.content.Context)}.
     *
     * @param context job performed in that context.
     */
    public SessionController(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mSessionCallbacks = Collections.synchronizedSet(new HashSet<SessionChangeCallback>());

        // First load the latest session.
        mSession = AccountServiceHelper.getSession(mContext);

        // Secondly create a default state if none is stored yet.
        updateState(null);
    }

    /**
     * Gets the last email used to login.
     */
    @Override
    public String getLastSignInEmail() {
        return mPrefs.getString(KEY_EMAIL, null);
    }

    public String getWalmartAuthToken() {
        synchronized (mSessionLock) {
            String walmartAuthToken = null;
            if (isSessionActive()) {
                // Gives null when no session is present; credentials are read under the lock, so
                // setSession cannot swap them out midway.
                walmartAuthToken = mSession.getWalmartAuthCredentials().getAuthToken();
            }
            return walmartAuthToken;
        }
    }

    public String getPersonId() {
        synchronized (mSessionLock) {
            if (isSessionActive()) {
                return mSession.getPersonId();
            } else {
                return TRY_PERSON_ID;
            }
        }
    }

    /**
     * Sends back the trackerCode for current session on this device.
     *
     * @return the tracker code for this session or null.
     */
    public String getTrackingCode() {
        synchronized (mSessionLock) {
            String trackingCode = null;
            if (isSessionActive()) {
                trackingCode = mSession.getTrackingCode();
            }
            return trackingCode;
        }
    }

    /**
     * Get the session object currently locked by the thread calling this method.
     * Please be sure to call unlockSession() in a finally() block.
     * <br>
     * This method will never return null.
     *
     * @return the current session object
     * @throws IllegalStateException if the session is not currently locked.
     */
    public Session getSession() {
        final Session session = mCurrentSession.get();
        if (session == null) {
            throw new IllegalStateException("Cannot use session outside of a scoping block");
        }
        return session;
    }

    public SessionState getSessionState() {
        synchronized (mSessionLock) {
            return getState();
        }
    }

    /**
     * Internal method to get the state of the session for this process.
     *
     * @return {@link SessionState}
     */
    public final SessionState getState() {
        final String state = mPrefs.getString(KEY_STATE, null);
        // Null when no state is stored or it is empty; callers that chain calls on the result,
        // such as isSessionChanged, expect the constructor to have stored a default.
        return !TextUtils.isEmpty(state) ? SessionState.deserialize(state) : null;
    }

    /**
     * Informs if the current session contains mismatch accounts
     *
     * @param context
     * @return boolean value indicating if any of the person's authentication details are mismatched
     */
    public boolean hasMismatchAccounts(Context context) {
        synchronized (mSessionLock) {
            return AccountServiceHelper.hasMismatchAccounts(context, mSession);
        }
    }

    public boolean isDatabaseUpgradeFailure() {
        synchronized (mSessionLock) {
            // getState may return null, which would throw here if no state was ever stored.
            return getState().isDatabaseUpgradeFailure();
        }
    }

    /**
     * Determines whether a session is present.
     *
     * @return true the session is present, false otherwise.
     */
    @Override
    public boolean isSessionActive() {
        synchronized (mSessionLock) {
            return mSession != null;
        }
    }

    /**
     * Tells if the state was invalidated by an HTTP 401 error.
     *
     * @return true if the state is invalid and the last HTTP error is 401, false otherwise.
     */
    public boolean isSessionChanged() {
        synchronized (mSessionLock) {
            final int httpError = getState().getLastHttpError();
            // 401 means the session itself changed (unauthorized); 403 and 406 go to
            // isSessionInvalid. Both also require the invalid flag.
            return getState().isInvalid() && httpError == 401;
        }
    }

    /**
     * Tells if the state was invalidated by an HTTP 406 or 403 error.
     *
     * @return true if the state is invalid and the last HTTP error is 406 or 403, false otherwise.
     */
    public boolean isSessionInvalid() {
        synchronized (mSessionLock) {
            final int httpError = getState().getLastHttpError();
            return getState().isInvalid() && (httpError == 406 || httpError == 403);
        }
    }

    /**
     * Lock the session for the calling thread.
     * This method will return false if there is no session available.
     * The method is thread safe, and should only be called once per thread.
     * <br>
     * Best use this in a try finally block
     *
     * @param source the name of the calling method, used for debug purposes
     * @return true if the session was correctly locked.
     * @throws IllegalStateException if the thread has already locked a session.
     */
    @Override
    public boolean lockSession(String source) {
        // Each thread works on its own copy made by Session.create, so a later setSession does not
        // change a session already scoped; unlockSession must follow in a finally block.
        synchronized (mSessionLock) {
            if (mSession == null) {
                return false;
            }
            enterWith(Session.create(mSession), source);
            return true;
        }
    }

    public final void enterWith(Session session, String source) {
        // Scopes do not nest: a second lock on the same thread throws and names both callers.
        if (mCurrentSession.get() != null) {
            throw new IllegalStateException(String.format("A scoping is already in progress. Previously locked by %s. Requested lock by %s ", mLockSource.get(), source));
        }
        mLockSource.set(source);
        mCurrentSession.set(session);
    }

    public void logoutFailed(CareDroidException exception) {
        synchronized (mLogoutLock) {
            mIsLoggingOut = false;
        }
        // Callbacks run on the calling thread while the set's monitor is held; one that registers
        // or unregisters from another thread and waits on it will deadlock.
        synchronized (mSessionCallbacks) {
            for (SessionChangeCallback callback : mSessionCallbacks) {
                callback.onSessionLogoutFailed(exception);
            }
        }
    }

    public void logoutFinished() {
        synchronized (mLogoutLock) {
            mIsLoggingOut = false;
        }
        synchronized (mSessionCallbacks) {
            for (SessionChangeCallback callback : mSessionCallbacks) {
                callback.onSessionLogoutFinished();
            }
        }
    }

    public void logoutStarted() {
        synchronized (mLogoutLock) {
            mIsLoggingOut = true;
        }
        synchronized (mSessionCallbacks) {
            for (SessionChangeCallback callback : mSessionCallbacks) {
                callback.onSessionLogoutStarted();
            }
        }
    }

    public final void notifyDatabaseReconciliationRequired(CareDroidException exception) {
        synchronized (mSessionCallbacks) {
            for (SessionChangeCallback callback : mSessionCallbacks) {
                callback.onDatabaseReconciliationRequired(exception);
            }
        }
    }

    /**
     * Marks the state as requiring a database reconciliation and notifies the callbacks.
     *
     * @param exception original exception.
     */
    public void onDatabaseReconciliationRequired(CareDroidException exception) {
        synchronized (mSessionLock) {
            try {
                // A fresh state replaces the stored one in full, so the invalid flag and the last
                // HTTP error go back to defaults unless set here.
                final SessionState sessionState = SessionState.create();
                sessionState.setIsInvalid(false);
                sessionState.setDatabaseReconciliationRequired(true);

                // Saved before the callbacks run, so callbacks that read the state see
                // reconciliation as required.
                updateState(sessionState);
                notifyDatabaseReconciliationRequired(exception);
            } catch (Exception e) {
                Bugsnag.leaveBreadcrumb("Original exception: " + exception.toString());
                CareDroidBugReport.report("onDatabaseUpgradeFailed(): Failed to update the state with session exception", e);
            }
        }
    }

    /**
     * Once the Reconciliation actions completed, the database can be unlocked
     */
    public void onDatabaseUpgradeReconciled() {
        ViewGroupUtilsApi14.whenLoggable("CZDb", "onDatabaseUpgradeReconciled()");

        synchronized (mSessionLock) {
            try {
                final SessionState sessionState = SessionState.create();
                sessionState.setIsInvalid(false);
                sessionState.setDatabaseReconciliationRequired(false);

                updateState(sessionState);
            } catch (Exception e) {
                CareDroidBugReport.report("onDatabaseUpgradeReconciled(): Failed to mark the database upgrade as resolved", e);
            }
        }
    }

    /**
     * Marks the state invalid with the HTTP 403 error and notifies the callbacks.
     *
     * @param exception original exception.
     */
    public void onForbiddenException(final CareDroidException exception) {
        synchronized (mSessionLock) {
            try {
                final SessionState sessionState = SessionState.create();
                sessionState.setIsInvalid(true);
                sessionState.setLastHttpError(403);

                // The state is saved before listeners hear of the invalidation, so
                // isSessionInvalid already reports true inside the callbacks.
                updateState(sessionState);
                onSessionInvalidated(exception);
            } catch (Exception e) {
                CareDroidBugReport.report("onForbiddenException(): Failed to update the state with the last server error", exception);
            }
        }
    }

    /**
     * Marks the state invalid with the HTTP 406 error and notifies the callbacks.
     *
     * @param exception original exception.
     */
    public void onNotAcceptableException(CareDroidException exception) {
        synchronized (mSessionLock) {
            try {
                final SessionState sessionState = SessionState.create();
                sessionState.setIsInvalid(true);
                sessionState.setLastHttpError(406);

                updateState(sessionState);
                onSessionInvalidated(exception);
            } catch (Exception e) {
                CareDroidBugReport.report("onNotAcceptableException(): Failed to update the state with the last server error", exception);
            }
        }
    }

    public final void onSessionInvalidated(CareDroidException exception) {
        synchronized (mSessionCallbacks) {
            for (SessionChangeCallback callback : mSessionCallbacks) {
                callback.onSessionInvalidated(exception);
            }
        }
    }

    /**
     * Marks the state invalid with the HTTP 401 error and notifies the callbacks.
     *
     * @param exception original exception we are not authorized.
     */
    public void onUnauthorizedException(CareDroidException exception) {
        synchronized (mSessionLock) {
            try {
                final SessionState sessionState = SessionState.create();
                sessionState.setIsInvalid(true);
                sessionState.setLastHttpError(401);

                updateState(sessionState);
                onSessionInvalidated(exception);
            } catch (Exception e) {
                CareDroidBugReport.report("onUnauthorizedException(): Failed to update the state with the last server error", exception);
            }
        }
    }

    /**
     * Register to receive notifications about the sessions changes.
     *
     * @param callback to be used to register to the session callbacks.
     */
    @Override
    public void registerCallback(SessionChangeCallback callback) {
        mSessionCallbacks.add(callback);
    }

    /**
     * Notifies that we have finally ended the process to register a new user by performing :
     * - Sending the {@link SessionChangeCallback#onSessionRegistrationFinished()} to all callback listeners.
     * - Storing the email key into preference.
     */
    @Override
    public void registrationFinished() {
        synchronized (mLoginLock) {
        }

        synchronized (mSessionCallbacks) {
            for (SessionChangeCallback callback : mSessionCallbacks) {
                callback.onSessionRegistrationFinished();
            }
        }

        // Store the last used email used to authenticate.
        mPrefs.edit().putString(KEY_EMAIL, mSession.getEmail()).apply();
    }

    /**
     * Stores the given version code when the state is invalid and the version code is newer than the stored one.
     *
     * @param lastVersionCode the current version code.
     */
    public void resetClientVersionIfNeeded(final int lastVersionCode) {
        synchronized (mSessionLock) {
            // Keep the last version code server support for upgrade.
            if (getState().isInvalid() && lastVersionCode > getState().getLastVersionCode()) {
                // The new state replaces the stored one, so the invalid flag and the HTTP error
                // are left to SessionState.create defaults.
                final SessionState sessionState = SessionState.create();
                sessionState.setLastVersionCode(lastVersionCode);
                updateState(sessionState);
            }
        }
    }

    /**
     * Reset the internal state of the session: not invalid and -1 as last HTTP error.
     */
    @Override
    public void resetState() {
        // Takes no lock, unlike the other state writers.
        final SessionState sessionState = SessionState.create();
        sessionState.setIsInvalid(false);
        sessionState.setLastHttpError(-1);

        updateState(sessionState);
    }

    /**
     * Sets the current session.
     *
     * @param session
     */
    @Override
    public void setSession(CaredroidSession session) {
        synchronized (mSessionLock) {
            mSession = (Session) session;
        }
    }

    @Override
    public void unlockSession() {
        // Throws if this thread holds no scope, so a second unlock call shows up as an error.
        if (mCurrentSession.get() == null) {
            throw new IllegalStateException("No scoping block in progress");
        }
        mCurrentSession.remove();
        mLockSource.remove();
    }

    /**
     * Unregister to stop receiving notifications about the sessions changes.
     *
     * @param callback to be used to unregister to the session callbacks.
     */
    @Override
    public void unregisterCallback(SessionChangeCallback callback) {
        mSessionCallbacks.remove(callback);
    }

    /**
     * Update the state of the session at the application level.
     * Stores a default state if none is stored yet, otherwise stores the given state when not null.
     *
     * @param newState the new state of the session we want.
     */
    public final void updateState(SessionState newState) {
        final SharedPreferences.Editor editor = mPrefs.edit();
        // The first write stores a default and ignores newState; later calls store newState, and a
        // null newState writes nothing.
        if (!mPrefs.contains(KEY_STATE)) {
            editor.putString(KEY_STATE, SessionState.create().serialize());
        } else if (newState != null) {
            editor.putString(KEY_STATE, newState.serialize());
        }
        // Written asynchronously, but reads on the same preferences see the new value at once.
        editor.apply();
    }

    /**
     * Default implementation of the callback used for every method.
     */
    public static class CallbackAdapter implements SessionChangeCallback {
        /**
         * Empty defaults so a listener overrides only the events it needs; any event not listed
         * here must still be implemented by the subclass.
         */
        @Override
        public void onDatabaseReconciliationRequired(CareDroidException exception) {
        }

        @Override
        public void onSessionInvalidated(CareDroidException exception) {
        }

        @Override
        public void onSessionLogoutFailed(CareDroidException exception) {
        }

        @Override
        public void onSessionLogoutFinished() {
        }
    }
}
