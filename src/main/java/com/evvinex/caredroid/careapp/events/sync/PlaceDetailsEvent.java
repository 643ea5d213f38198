/*
 * Reports a place details lookup by token rather than by local id, so each request can be matched
 * to its own answer; unlike the sync events it keeps the result and the failure in separate fields
 * and has no syncing flag.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;

/**
 * State of a place details request, matched to its request by the request's token.
 */
public class PlaceDetailsEvent {
    public final long mToken;
    /**
     * 0 for a start and for a failure, 100 when finished.
     */
    public final int mProgress;
    /** The details found, once finished. */
    public final PlacesDetailResult mResult;
    /** The failure, when the request failed. */
    public final CareDroidException mException;

    public PlaceDetailsEvent(long token, int progress, PlacesDetailResult result, CareDroidException exception) {
        mToken = token;
        mProgress = progress;
        mResult = result;
        mException = exception;
    }

    /**
     * A start has neither result nor exception, so it is told from a failure only by mException
     * being null.
     */
    public static PlaceDetailsEvent start(long token) {
        return new PlaceDetailsEvent(token, 0, null, null);
    }

    public static PlaceDetailsEvent finish(long token, PlacesDetailResult result) {
        return new PlaceDetailsEvent(token, 100, result, null);
    }

    public static PlaceDetailsEvent failed(long token, CareDroidException exception) {
        return new PlaceDetailsEvent(token, 0, null, exception);
    }

    @Override
    public String toString() {
        return "PlaceDetailsEvent{mToken=" + mToken + ", mProgress=" + mProgress + ", mResult=" + mResult + ", mException=" + mException + '}';
    }
}
