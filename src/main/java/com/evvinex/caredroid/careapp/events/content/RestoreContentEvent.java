/*
 * Immutable result of restoring content for a loader: either the restored model with a null
 * result, or a null model with the failure exception. Optional caller arguments come back in
 * mUserArgs, which stays null unless the four-argument constructor or the Bundle build overload is
 * used.
 */
package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event carrying restored content or the failure of a restore.
 */
public class RestoreContentEvent {
   public final long          mLoaderId;
   public final BaseCaseModelForEventProvider   mContent;
   public final CareDroidException     mResult;
   public final Bundle mUserArgs;

   public RestoreContentEvent(long loaderId, BaseCaseModelForEventProvider content, CareDroidException result) {
      mLoaderId = loaderId;
      mContent = content;
      mResult = result;
      mUserArgs = null;
   }

   /**
    * Success without caller arguments: mResult and mUserArgs are both null.
    */
   @Produce
   public static RestoreContentEvent build(long loaderId, BaseCaseModelForEventProvider content) {
      return new RestoreContentEvent(loaderId, content, null);
   }

   /**
    * Failure path: subscribers find the model null and the exception in mResult.
    */
   @Produce
   public static RestoreContentEvent failed(long loaderId, CareDroidException result) {
      return new RestoreContentEvent(loaderId, null, result);
   }

   @Override
   public String toString() {
      return new StringBuilder("RestoreEvent{")
            .append("mLoaderId=").append(mLoaderId)
            .append(", mContent=").append(mContent)
            .append(", mResult=").append(mResult)
            .append(", mUserArgs=").append(mUserArgs)
            .append('}')
            .toString();
   }

   public RestoreContentEvent(long loaderId, BaseCaseModelForEventProvider content, CareDroidException result, Bundle userArgs) {
      mLoaderId = loaderId;
      mContent = content;
      mResult = result;
      mUserArgs = userArgs;
   }

   /**
    * Success with caller arguments attached, for subscribers that need back the Bundle they passed
    * in.
    */
   @Produce
   public static RestoreContentEvent build(long loaderId, BaseCaseModelForEventProvider content, Bundle userArgs) {
      return new RestoreContentEvent(loaderId, content, null, userArgs);
   }


}
