/*
 * Chains properties onto the event held by an AnalyticsEvent.Builder, then builds or tracks that
 * event. Each setter forwards the event's JSONObject, a key and a value to the shared tracker's
 * put, then returns this, so a whole chain edits one event. WidgetProperties narrows the return
 * type of customProperty so that the widget setters stay reachable in a chain.
 */
package com.evvinex.caredroid.analytics

import android.text.TextUtils

import com.evvinex.caredroid.careapp.ui.analytics.Analytics

import org.json.JSONArray

open class AnalyticsProperty(@JvmField val mEventBuilder: AnalyticsEvent.Builder) {

    open fun action(action: String?): AnalyticsProperty {
        return customProperty("Action", action)
    }

    /**
     * Throws IllegalStateException when the title is null or empty, as when no title method ran or
     * setTitle got null or empty. Otherwise it returns the builder's own event object.
     */
    fun build(): AnalyticsEvent {
        if (TextUtils.isEmpty(mEventBuilder.mEvent!!.mTitle)) {
            throw IllegalStateException("Event must have a title set")
        }
        return mEventBuilder.mEvent!!
    }

    fun category(value: Long): AnalyticsProperty {
        return customProperty("Category", value)
    }

    /**
     * A null map adds nothing; otherwise each entry goes through customProperty in the map's
     * iteration order.
     */
    open fun customProperties(properties: Map<String, Any?>?): AnalyticsProperty {
        if (properties != null) {
            for ((key, value1) in properties) {
                customProperty(key, value1)
            }
        }
        return this
    }

    open fun customProperty(key: String, value: Any?): AnalyticsProperty {
        (AnalyticsDelegate.INSTANCE.analyticsTracker as Analytics).put(
                mEventBuilder.mEvent.mProperties,
                key,
                value)
        return this
    }

    /**
     * Collects the strings into a JSONArray in list order and stores it under Error; an empty list
     * passes an empty array.
     */
    fun error(error: List<String>): AnalyticsProperty {
        val errors = JSONArray()
        for (s in error) {
            errors.put(s)
        }
        return customProperty("Error", errors)
    }

    fun medicationScanUsed(used: Boolean): AnalyticsProperty {
        return customProperty("Medication scan used", used)
    }

    open fun source(source: String?): AnalyticsProperty {
        return customProperty("Source", source)
    }

    /**
     * Shorthand for build then track, so it throws the same IllegalStateException when no title is
     * set.
     */
    fun trackEvent() {
        build().track()
    }

    /**
     * Tracks the event at most once for this key: later events with the same key are dropped.
     */
    fun throttle(trackOnceKey: String?): AnalyticsProperty {
        mEventBuilder.mEvent!!.mTrackOnceKey = trackOnceKey
        return this
    }

    fun trackerType(trackerType: Int): AnalyticsProperty {
        return customProperty("Tracker code", trackerType)
    }

    open class WidgetProperties(eventBuilder: AnalyticsEvent.Builder) : AnalyticsProperty(eventBuilder) {

        override fun action(action: String?): AnalyticsProperty {
            return customProperty("Action", action)
        }

        override fun source(source: String?): AnalyticsProperty {
            return customProperty("Source", source)
        }

        /**
         * The cast holds because the base method returns this, which here is a WidgetProperties.
         */
        override fun customProperty(key: String, value: Any?): WidgetProperties =
            super.customProperty(key, value) as WidgetProperties

        fun widgetCategory(category: String?): WidgetProperties {
            return customProperty("Widget category", category)
        }

        fun widgetName(name: String?): WidgetProperties {
            return customProperty("Widget name", name)
        }
    }


}
