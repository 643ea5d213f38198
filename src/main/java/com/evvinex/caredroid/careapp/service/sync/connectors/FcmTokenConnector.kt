/*
 * Fetches the Firebase instance-ID token during a full sync, stores it in
 * PushNotificationController and posts it to the server through DevicesApi. Every failure is
 * reported as a debug analytics event. sync blocks on obtainFcmToken, which suspends until the
 * Task's completion listener resumes it. The finished Task is then routed to
 * successfulTokenRetrieval or failedTokenRetrieval, and a timeout also ends in
 * failedTokenRetrieval.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import android.content.SyncResult
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.controller.PushNotificationController
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.DevicesApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class FcmTokenConnector : BaseConnector(false) {
   /**
    * Builds one debug analytics event named "Fcm failure" that carries the reason and the
    * exception's text, with a fixed placeholder when no exception is given.
    */
   fun failedTokenRetrieval(exception: Exception?, message: String?) {
      val property: AnalyticsProperty = Analytics.builder().debug()
      property.customProperty("Name", "Fcm failure")
      property.customProperty("Reason", message)
      property.customProperty("Exception", exception?.toString() ?: "No exception to report")
      property.trackEvent()
   }

  /**
   * A null token is only reported as a failure. Otherwise the token is cached locally before the
   * server post, so a failed post still leaves it set in PushNotificationController, and that
   * failure is reported rather than rethrown.
   */
  private fun successfulTokenRetrieval(context: Context, session: Session, fcmToken: String?) {
    if (fcmToken != null) {
      PushNotificationController.getInstance().setFcmToken(fcmToken)
      try {
        DevicesApi().postDevice(context, session, fcmToken)
      } catch (e: Exception) {
        failedTokenRetrieval(e, "Failed to post fcmToken to server: $fcmToken")
      }
    } else {
      failedTokenRetrieval(null, "Unable to report fcm token to server. Push notifications will not work!")
    }
  }

  /** Tries to obtain the FCM token and submit it before the timeout, which defaults to 60 seconds. */
  suspend fun obtainFcmToken(context: Context, session: Session, timeoutInSeconds: Long = 60) {
    // The timeout is converted to milliseconds, so 60 seconds becomes 60000 ms. The block always
    // returns Unit, so a null result means only that the timeout cancelled it.
    val completed = withTimeoutOrNull<Unit>(1000 * timeoutInSeconds) {
      val client = FirebaseInstanceId.getInstance()
      val instanceIdTask = client.instanceId
      // The completion listener is dispatched on the main thread.
      val task = suspendCancellableCoroutine<Task<InstanceIdResult>> { continuation ->
        instanceIdTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD) { continuation.resume(it) }
      }
     when {
       // An exception on the Task takes precedence over its result. A Task with neither an
       // exception nor a token falls through to the last branch.
       task.exception != null -> {
         failedTokenRetrieval(task.exception, task.exception?.message)
       }
       task.result?.token != null -> {
         successfulTokenRetrieval(context, session, task.result?.token)
       }
       else -> {
         failedTokenRetrieval(null, "Unexpected code path for error")
       }
     }
    }
    if (completed == null) {
      failedTokenRetrieval(null, "Fcm token retrieval timed out after $timeoutInSeconds seconds.")
    }
  }

   override fun sync(
      context: Context, content: Content, session: Session, parameters: SyncParameters,
      person: Any?, result: SyncResult) {
      // Only full sync strategies fetch the token. runCatching discards anything thrown inside
      // runBlocking, so a failure here does not propagate out of sync.
      if (parameters.strategy.isFull) {
        runCatching {
           runBlocking {
      PlatformUtils.isGooglePlayServicesEnabled()
        obtainFcmToken(context, session)
       }
        }
      }
  }

  companion object {
    @JvmField
    val TAG: String = FcmTokenConnector::class.java.simpleName
  }
}
