/*
 * Carries the answer to one geocode request as an immutable value; the token lets the receiver
 * match it to the request that started it, and a null result is the only sign that nothing was
 * found.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;

/**
 * Outcome of a geocode request, matched to its request by the request's token.
 */
public class GeocodeEvent {
    public final long mToken;
    /** The first address found, or null when none was. */
    public final InfoSuggestion mResult;

    public GeocodeEvent(long token, InfoSuggestion result) {
        mToken = token;
        mResult = result;
    }

    /**
     * Same as the constructor; there are no start or failed variants for this event.
     */
    public static GeocodeEvent finish(long token, InfoSuggestion result) {
        return new GeocodeEvent(token, result);
    }

    @Override
    public String toString() {
        return "GeocodeEvent{mToken=" + mToken + ", mResult=" + mResult + '}';
    }
}
