/*
 * Immutable result of updating content for a loader: build reports success with the updated
 * content id and a null result, and failed reports the exception.
 */
package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event carrying the id of updated content or the failure of an update.
 */
public class UpdateContentEvent {
    public final long        mLoaderId;
    public final long        mContentId;
    public final CareDroidException mResult;

    public UpdateContentEvent(long loaderId, long contentId, CareDroidException result) {
        mLoaderId = loaderId;
        mContentId = contentId;
        mResult = result;
    }

    /**
     * No exception is attached, so mResult stays null on success.
     */
    @Produce
    public static UpdateContentEvent build(long loaderId, long contentId) {
        return new UpdateContentEvent(loaderId, contentId, null);
    }

    /**
     * The content id is 0 on failure, so subscribers should check mResult before using mContentId.
     */
    @Produce
    public static UpdateContentEvent failed(long loaderId, CareDroidException result) {
        return new UpdateContentEvent(loaderId, 0, result);
    }

    @Override
    public String toString() {
        return new StringBuilder("UpdateEvent{")
                .append("mLoaderId=").append(mLoaderId)
                .append(", mContentId=").append(mContentId)
                .append(", mResult=").append(mResult)
                .append('}')
                .toString();
    }
}
