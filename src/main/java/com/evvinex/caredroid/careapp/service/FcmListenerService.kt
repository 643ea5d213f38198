/*
 * Handles Firebase Cloud Messaging traffic: incoming messages are routed by their data keys, and
 * refreshed tokens are passed on. A "cztype" of "sync" starts either a full sync or a partial sync
 * for one person, and a message carrying "mp_message" is shown as a Mixpanel notification.
 * Anything else is reported as an error. Each new token is recorded for crash reports, Mixpanel
 * and PushNotificationController, then posted to the server, but only while an active session can
 * be locked.
 */
package com.evvinex.caredroid.careapp.service

import android.content.Intent
import androidx.transition.deserialize
import androidx.transition.isPresent
import androidx.transition.tagId
import androidx.transition.whenLoggable
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.PushNotificationController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.GcmParams
import com.evvinex.caredroid.careapp.service.api.DevicesApi
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mixpanel.android.mpmetrics.MixpanelFCMMessagingService
import com.walmart.caredroid.R

class FcmListenerService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Every payload is left as a breadcrumb before routing, so a later error report shows the
        // raw key/value pairs.
        Bugsnag.leaveBreadcrumb("Data: ${data.map { "${it.key}: ${it.value}" }.joinToString(", ")}")
        val czType = data["cztype"]
        if (czType == "sync") {
            val sync = data["sync"]
            if (sync == "true") {
                // The literal string "true" requests a full sync; any other value for which
                // isPresent() holds is treated as serialized GcmParams.
                SyncService.syncFull(applicationContext)
            } else if (sync.isPresent()) {
                try {
                    val gcmParams = deserialize(sync,
                            GcmParams::class.java)!!
                    if (gcmParams.mNotificationId.isPresent()) {
                        // The notification id is registered before the sync starts, and only when
                        // isPresent() holds for it.
                        PushNotificationController.getInstance().addNotificationId(gcmParams.mNotificationId)
                    }
                    performSync(gcmParams)
                } catch (e: Exception) {
                    CareDroidBugReport.report(e)
                }
            }
        } else if (data["mp_message"].isPresent()) {
            val notificationData = Intent().apply {
                putExtras(message.toIntent())
                // A sender-supplied icon name wins; icon_wellness is only a default for messages
                // without "mp_icnm".
                if (!hasExtra("mp_icnm")) {
                    putExtra("mp_icnm", applicationContext.resources.getResourceEntryName(R.drawable.icon_wellness))
                }
            }
            MixpanelFCMMessagingService.showPushNotification(applicationContext, notificationData)
        } else {
            CareDroidBugReport.report(Exception("Unable to handle FCM message. Data: ${data.map { "${it.key}: ${it.value}" }.joinToString(", ")}"))
        }
    }

    override fun onNewToken(fcmToken: String) {
        CareDroidBugReport.addCrashExtraData("fcm_token", fcmToken)
        MixpanelFCMMessagingService.addToken(fcmToken)
        with(PushNotificationController.getInstance()) {
            setFcmToken(fcmToken)
        }
        val lockId = this.tagId
        System.currentTimeMillis()
        try {
            // Register the device only while holding the session lock
            if (SessionController.getInstance().isSessionActive() && SessionController.getInstance().lockSession(lockId)) {
                var exception: Exception? = null
                try {
                    val session = SessionController.getInstance().session
                    DevicesApi().postDevice(applicationContext, session, fcmToken)
                } catch (e: Exception) {
                    exception = e
                    whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $e")
                } finally {
                    whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $exception")
                    // Runs only after lockSession returned true, and sits in finally so the lock
                    // is released even when postDevice throws.
                    SessionController.getInstance().unlockSession()
                }
            }
        } catch (e: Exception) {
            // ignored
        }
    }

    fun performSync(params: GcmParams) {
        // Appends the fixed entry 11 to the entity types matched from mKind before syncing. If no
        // local person has mBelovedId, nothing is synced.
        val parameters = SyncHelperMain.matchEntitiesType(params.mKind)
        parameters.add(11)
        val person = OrmLiteUtils.queryPersonById(params.mBelovedId)
        if (person != null) {
            SyncService.syncPartialForPerson(applicationContext, person.localId, *parameters.toTypedArray())
        }
    }

    companion object {

        @JvmField
        val TAG: String = FcmListenerService::class.java.simpleName
    }

}
