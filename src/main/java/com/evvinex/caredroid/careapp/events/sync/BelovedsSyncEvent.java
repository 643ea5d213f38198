/*
 * Account-wide beloveds sync state with no key. Its factories set progress to 0, 100 or 0, and its
 * toString comes from the base class, which prints this class's simple name.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the beloveds of the account.
 */
public class BelovedsSyncEvent extends BaseSyncEvent {

    public BelovedsSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        super(progress, result, isSyncing);
    }

    public static BelovedsSyncEvent start() {
        return new BelovedsSyncEvent(0, null, true);
    }

    public static BelovedsSyncEvent finish() {
        return new BelovedsSyncEvent(100, null, false);
    }

    public static BelovedsSyncEvent failed(CareDroidException result) {
        return new BelovedsSyncEvent(0, result, false);
    }
}
