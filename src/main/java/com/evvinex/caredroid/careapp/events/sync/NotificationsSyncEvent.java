/*
 * Carries no id because the notifications sync is account-wide; like the keyed events, its
 * factories fix progress 0 or 100, the error and the syncing flag for start, finish and failed.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the notifications of the account.
 */
public class NotificationsSyncEvent extends BaseSyncEvent {

    public NotificationsSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
    }

    public static NotificationsSyncEvent start() {
        return new NotificationsSyncEvent(0, null, true);
    }

    public static NotificationsSyncEvent finish() {
        return new NotificationsSyncEvent(100, null, false);
    }

    public static NotificationsSyncEvent failed(CareDroidException result) {
        return new NotificationsSyncEvent(0, result, false);
    }
}
