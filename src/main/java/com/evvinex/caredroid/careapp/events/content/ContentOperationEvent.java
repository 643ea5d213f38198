/*
 * Immutable result of a content operation, carried on the event bus. It holds the loader id that
 * started the operation, the exception describing the outcome, and caller arguments passed back
 * unchanged. isSuccess hands the outcome check to CareDroidException.isSuccess.
 */
package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * Event carrying the outcome of a content operation.
 */
public class ContentOperationEvent {
   public final long           mLoaderId;
   public final CareDroidException   mResult;
   public final Object mUserArgs;

   /**
    * The Bundle and Object overloads store their arguments the same way; Java picks the Bundle one
    * at compile time when the argument's static type is Bundle.
    */
   public ContentOperationEvent(long loaderId, CareDroidException result, Bundle userArgs) {
      mLoaderId = loaderId;
      mResult = result;
      mUserArgs = userArgs;
   }

   @Produce
   public static ContentOperationEvent build(long loaderId, CareDroidException result, Bundle userArgs) {
      return new ContentOperationEvent(loaderId, result, userArgs);
   }

   public ContentOperationEvent(long loaderId, CareDroidException result, Object userArgs) {
      mLoaderId = loaderId;
      mResult = result;
      mUserArgs = userArgs;
   }

   @Produce
   public static ContentOperationEvent build(long loaderId, CareDroidException result, Object userArgs) {
      return new ContentOperationEvent(loaderId, result, userArgs);
   }

   public boolean isSuccess() {
      return CareDroidException.isSuccess(mResult);
   }

   @Override
   public String toString() {
      return new StringBuilder("ContentOperationEvent{")
            .append("mLoaderId=").append(mLoaderId)
            .append(", mResult=").append(mResult)
            .append(", mUserArgs=").append(mUserArgs)
            .append('}')
            .toString();
   }
}
