/*
 * Gives every session-change event a static default that takes the callback, plus the error where
 * one applies, and does nothing, so registration, logout, invalidation and reconciliation notices
 * all pass without effect.
 */
package app.session;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.session.SessionChangeCallback;

public final class SessionChangeDefaults {
    public static void onSessionRegistrationFinished(SessionChangeCallback sessionChangeCallback) {
    }

    public static void onSessionLogoutStarted(SessionChangeCallback sessionChangeCallback) {
    }

    public static void onSessionLogoutFinished(SessionChangeCallback sessionChangeCallback) {
    }

    /**
     * The passed exception is neither rethrown nor logged here.
     */
    public static void onSessionLogoutFailed(SessionChangeCallback sessionChangeCallback, CareDroidException careDroidException) {
    }

    public static void onSessionInvalidated(SessionChangeCallback sessionChangeCallback, CareDroidException careDroidException) {
    }

    public static void onDatabaseReconciliationRequired(SessionChangeCallback sessionChangeCallback, CareDroidException careDroidException) {
    }
}
