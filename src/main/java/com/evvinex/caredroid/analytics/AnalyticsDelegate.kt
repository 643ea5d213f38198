/*
 * Keeps the analytics tracker in one process-wide instance, and create must run before any
 * analytics event is built or tracked.
 */
package com.evvinex.caredroid.analytics

class AnalyticsDelegate(val analyticsTracker: AnalyticsTracker) {


    companion object {

        @Volatile
        lateinit var INSTANCE: AnalyticsDelegate

        @JvmStatic
        fun create(analyticsTracker: AnalyticsTracker) : AnalyticsDelegate {
            INSTANCE = AnalyticsDelegate(analyticsTracker)
            return INSTANCE
        }
    }
}
