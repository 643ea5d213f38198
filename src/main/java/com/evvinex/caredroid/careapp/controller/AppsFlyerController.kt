/*
 * Wraps the AppsFlyer share helper for referral invites. generateReferralLink configures a
 * generator tagged with the referral channel and the ad set, then turns its callback-based
 * short-link request into a suspending call bounded by a timeout.
 */
package com.evvinex.caredroid.careapp.controller

import android.content.Context
import com.appsflyer.CreateOneLinkHttpTask
import com.appsflyer.share.ShareInviteHelper
import com.evvinex.caredroid.ContextHolder
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * The app's use of the AppsFlyer SDK: its context and the referral links it generates.
 */
object AppsFlyerController {

    val appContext: Context
        get() = ContextHolder.application

    /**
     * Asks AppsFlyer for a short OneLink invite URL for the given ad set. When AppsFlyer fails or
     * does not answer within ten seconds, the long link built locally by the SDK is returned.
     */
    suspend fun generateReferralLink(adSet: String): String {
        val generator = ShareInviteHelper.generateInviteUrl(appContext)
                .setChannel("referral")
                .addParameter("af_adset", adSet)
        // withTimeoutOrNull yields null after 10 000 ms, and the elvis operator below turns that
        // null into the locally built long link.
        return withTimeoutOrNull(10_000L) {
            suspendCancellableCoroutine<String> { continuation ->
                generator.generateLink(appContext, object : CreateOneLinkHttpTask.ResponseListener {
                    override fun onResponse(link: String) {
                        // isActive keeps a late callback from resuming a continuation that the
                        // timeout has already cancelled.
                        if (continuation.isActive) continuation.resume(link)
                    }

                    override fun onResponseError(error: String) {
                        if (continuation.isActive) continuation.resume(generator.generateLink())
                    }
                })
            }
        } ?: generator.generateLink()
    }
}
