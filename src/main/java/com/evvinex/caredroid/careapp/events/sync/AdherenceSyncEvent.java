/*
 * Adherence sync state for one person. The static factories fix the progress and the syncing flag
 * for each phase: start gives 0 and running, finish gives 100 and stopped, and failed gives 0 and
 * stopped, with the error attached.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;

/**
 * State of the sync of the adherence of a person, keyed by its local id.
 */
public class AdherenceSyncEvent extends BaseSyncEvent {
    public final long mLocalId;
    /** The locale the adherence was fetched for, or null. */
    public final String mLocaleId;

    public AdherenceSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing, String localeId) {
        super(progress, result, isSyncing);
        mLocalId = localId;
        mLocaleId = localeId;
    }

    public static AdherenceSyncEvent start(long localId, String localeId) {
        return new AdherenceSyncEvent(localId, 0, null, true, localeId);
    }

    public static AdherenceSyncEvent finish(long localId, String localeId) {
        return new AdherenceSyncEvent(localId, 100, null, false, localeId);
    }

    /**
     * This failed form carries no locale, so mLocaleId is null; the other failed form keeps the
     * locale that the fetch was made for.
     */
    public static AdherenceSyncEvent failed(long localId, CareDroidException result) {
        return new AdherenceSyncEvent(localId, 0, result, false, null);
    }

    public static AdherenceSyncEvent failed(long localId, CareDroidException result, String localeId) {
        return new AdherenceSyncEvent(localId, 0, result, false, localeId);
    }

    @Override
    public String toString() {
        return "AdherenceSyncEvent{mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mIsSyncing=" + mIsSyncing + '}';
    }
}
