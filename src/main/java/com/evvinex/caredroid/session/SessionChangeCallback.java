package com.evvinex.caredroid.session;

import com.evvinex.caredroid.CareDroidException;

/**
 * Receiver for session lifecycle events: logout start, finish or failure, completed registration,
 * invalidation and a required database reconciliation.
 */
public interface SessionChangeCallback
{
    void onSessionLogoutStarted();

    void onSessionLogoutFinished();

    void onSessionLogoutFailed(CareDroidException error);

    void onSessionRegistrationFinished();

    void onSessionInvalidated(CareDroidException invalidationError);

    void onDatabaseReconciliationRequired(CareDroidException error);
}
