/*
 * Immutable result of storing content: the loader id, the id of the stored content and the outcome
 * exception, with optional caller arguments. Both build overloads take the result directly, so
 * success and failure are built through the same methods.
 */
package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event carrying the id of stored content or the failure of a store.
 */
public class StoreContentEvent {
   public final long        mLoaderId;
   public final long        mContentId;
   public final CareDroidException mResult;
   public final Bundle mUserArgs;

   /**
    * Leaves mUserArgs null; the four-argument form carries caller arguments.
    */
   public StoreContentEvent(long loaderId, long contentId, CareDroidException result) {
      mLoaderId = loaderId;
      mContentId = contentId;
      mResult = result;
      mUserArgs = null;
   }

   @Produce
   public static StoreContentEvent build(long loaderId, long contentId, CareDroidException result) {
      return new StoreContentEvent(loaderId, contentId, result);
   }

   /**
    * The text leaves out mUserArgs.
    */
   @Override
   public String toString() {
      return new StringBuilder("StoreEvent{")
            .append("mLoaderId=").append(mLoaderId)
            .append(", mContentId=").append(mContentId)
            .append(", mResult=").append(mResult)
            .append('}')
            .toString();
   }

   public StoreContentEvent(long loaderId, long contentId, CareDroidException result, Bundle userArgs) {
      mLoaderId = loaderId;
      mContentId = contentId;
      mResult = result;
      mUserArgs = userArgs;
   }

   @Produce
   public static StoreContentEvent build(long loaderId, long contentId, CareDroidException result, Bundle userArgs) {
      return new StoreContentEvent(loaderId, contentId, result, userArgs);
   }

}
