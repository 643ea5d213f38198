/*
 * Immutable result of a content delete, keyed by loader id; build leaves the result null for
 * success, and failed carries the exception.
 */
package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event carrying the outcome of a content delete.
 */
public class DeleteContentEvent {
   public final long        mLoaderId;
   public final CareDroidException mResult;

   public DeleteContentEvent(long loaderId, CareDroidException result) {
      mLoaderId = loaderId;
      mResult = result;
   }

   /**
    * Success case: no exception is attached, so subscribers can test mResult for null.
    */
   @Produce
   public static DeleteContentEvent build(long loaderId) {
      return new DeleteContentEvent(loaderId, null);
   }

   @Produce
   public static DeleteContentEvent failed(long loaderId, CareDroidException result) {
      return new DeleteContentEvent(loaderId, result);
   }

   @Override
   public String toString() {
      return new StringBuilder("DeleteEvent{")
            .append("mLoaderId=").append(mLoaderId)
            .append(", mResult=").append(mResult)
            .append('}')
            .toString();
   }
}
