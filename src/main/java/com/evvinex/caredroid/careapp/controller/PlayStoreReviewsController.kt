/*
 * Keeps the review-prompt bookkeeping in a private preferences file, read afresh on every access.
 * numSessions is 0 when unset. fetchReviewInfo stamps the time it was called, and promptReview
 * stamps the prompt time before sending the user to the store listing.
 */
package com.evvinex.caredroid.careapp.controller

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.evvinex.caredroid.ContextHolder

/**
 * The Play Store review prompt. Its state lives in its own preferences: the session count
 * ("num_sessions"), the eligibility ("eligible") and the time of the last prompt
 * ("last_prompted_at"). The Play in-app review library is not on the class path, so the prompt
 * opens the app's page in the Play Store instead of the in-app review sheet.
 */
object PlayStoreReviewsController {

    val sharedPrefs: SharedPreferences
        get() = ContextHolder.application.getSharedPreferences("play_store_reviews", Context.MODE_PRIVATE)

    val numSessions: Long
        get() = sharedPrefs.getLong("num_sessions", 0L)

    /**
     * Called when the user becomes eligible: notes that a review can be asked from now on.
     */
    fun fetchReviewInfo() {
        sharedPrefs.edit().putLong("review_info_fetched_at", System.currentTimeMillis()).apply()
    }

    fun promptReview(activity: Activity) {
        // The prompt time is saved before the store is opened, so it is recorded even when no
        // store app can open the link.
        sharedPrefs.edit().putLong("last_prompted_at", System.currentTimeMillis()).apply()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No store app on this device: nothing to prompt with.
        }
    }
}
