/*
 * Generic event for one ApiService request. mToken ties the event to its request, mLocalId names
 * the local row involved, and every phase carries the request's SyncParameters. The static
 * factories fix progress and the syncing flag as in the other sync events.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

/**
 * State of one call run by the ApiService, matched to its request by the request's token.
 *
 * @param <T> the type of what the call returned
 */
public class ApiServiceEvent<T> extends BaseSyncEvent {
    public final long mToken;
    public final long mLocalId;
    /** What the call returned, once finished. */
    public final T mContent;
    public final SyncParameters mSyncParameters;

    public ApiServiceEvent(long token, long localId, int progress, CareDroidException result, boolean isSyncing, T content, SyncParameters syncParameters) {
        super(progress, result, isSyncing);
        mToken = token;
        mLocalId = localId;
        mContent = content;
        mSyncParameters = syncParameters;
    }

    /**
     * T is inferred from the call site, since start has no content to infer it from.
     */
    public static <T> ApiServiceEvent<T> start(long token, long localId, SyncParameters syncParameters) {
        return new ApiServiceEvent<>(token, localId, 0, null, true, null, syncParameters);
    }

    /**
     * Only finish carries content; start and both failed forms leave mContent null, so check
     * isDone or isSuccess before reading it.
     */
    public static <T> ApiServiceEvent<T> finish(long token, long localId, T content, SyncParameters syncParameters) {
        return new ApiServiceEvent<>(token, localId, 100, null, false, content, syncParameters);
    }

    public static <T> ApiServiceEvent<T> failed(long token, long localId, CareDroidException result, SyncParameters syncParameters) {
        return new ApiServiceEvent<>(token, localId, 0, result, false, null, syncParameters);
    }

    /**
     * Wraps a plain message in a new CareDroidException, so failures given as text take the same
     * path as exceptions.
     */
    public static <T> ApiServiceEvent<T> failed(long token, long localId, String message, SyncParameters syncParameters) {
        return failed(token, localId, new CareDroidException(message), syncParameters);
    }

    @Override
    public String toString() {
        return "ApiServiceEvent{mToken=" + mToken + ", mLocalId=" + mLocalId + ", mProgress=" + mProgress + ", mResult=" + mResult
                + ", mIsSyncing=" + mIsSyncing + ", mContent=" + mContent + '}';
    }
}
