package com.evvinex.caredroid.analytics

import org.json.JSONObject

/**
 *
 * Interface for defining analytics tool capabilities
 */

interface AnalyticsTracker {

    fun trackEvent(event: AnalyticsEvent?)

    fun flush()

    fun put(properties: JSONObject?, tag: String?, `object`: Any?): JSONObject
}
