/*
 * Declares hooks for session events: logout started, finished or failed, registration finished,
 * session invalidated, and database reconciliation required. Each default method passes itself,
 * plus any error it received, to the matching static handler in SessionChangeDefaults, so an
 * implementer overrides only the events it handles.
 */
package com.evvinex.caredroid.session;

import app.session.SessionChangeDefaults;
import com.evvinex.caredroid.CareDroidException;

public interface SessionChangeCallback
{
    default void onSessionLogoutStarted() {
        SessionChangeDefaults.onSessionLogoutStarted(this);
    }

    default void onSessionLogoutFinished() {
        SessionChangeDefaults.onSessionLogoutFinished(this);
    }

    default void onSessionLogoutFailed(CareDroidException error) {
        SessionChangeDefaults.onSessionLogoutFailed(this, error);
    }

    default void onSessionRegistrationFinished() {
        SessionChangeDefaults.onSessionRegistrationFinished(this);
    }

    default void onSessionInvalidated(CareDroidException invalidationError) {
        SessionChangeDefaults.onSessionInvalidated(this, invalidationError);
    }

    default void onDatabaseReconciliationRequired(CareDroidException error) {
        SessionChangeDefaults.onDatabaseReconciliationRequired(this, error);
    }
}
