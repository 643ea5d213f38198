/*
 * Builds analytics events, each made of a title and a JSON property bag. A Builder owns one event.
 * Each of its title methods sets the title, may add one property, and returns an AnalyticsProperty
 * that wraps the same builder. Callers use that AnalyticsProperty to add properties and then build
 * or track the event. Properties are written through the tracker held in
 * AnalyticsDelegate.INSTANCE, so that instance must exist before a builder adds anything.
 */
package com.evvinex.caredroid.analytics

import com.evvinex.caredroid.careapp.ui.analytics.Analytics

import org.json.JSONObject

/**
 * The constructor is private, so events come only from Builder, which starts each one with an
 * empty JSONObject.
 */
open class AnalyticsEvent private constructor(@JvmField val mProperties: JSONObject) {

    @JvmField
    var mTitle: String? = null
    @JvmField
    var mTrackOnceKey: String? = null

    /**
     * Hands this event to the shared tracker, which must be an Analytics instance or the cast
     * throws ClassCastException.
     */
    fun track() {
        (AnalyticsDelegate.INSTANCE.analyticsTracker as Analytics).trackEvent(this)
    }

    open class Builder {
        @JvmField
        var mEvent: AnalyticsEvent = AnalyticsEvent(JSONObject())
        fun debug(): AnalyticsProperty {
            mEvent.mTitle = "Debug"
            return AnalyticsProperty(this)
        }

        fun error(): AnalyticsProperty {
            mEvent.mTitle = "Error"
            return AnalyticsProperty(this)
        }

        fun featureUsed(featureName: String): AnalyticsProperty {
            mEvent.mTitle = "Feature used"
            return AnalyticsProperty(this).customProperty("Name", featureName)
        }

        fun indexViewed(): AnalyticsProperty {
            mEvent.mTitle = "Index viewed"
            return AnalyticsProperty(this)
        }

        fun itemAdded(itemName: String): AnalyticsProperty {
            mEvent.mTitle = "Item added"
            return AnalyticsProperty(this).customProperty("Type", itemName)
        }

        fun itemEdited(itemName: String): AnalyticsProperty {
            mEvent.mTitle = "Item edited"
            return AnalyticsProperty(this).customProperty("Type", itemName)
        }

        fun itemRemoved(itemName: String): AnalyticsProperty {
            mEvent.mTitle = "Item removed"
            return AnalyticsProperty(this).customProperty("Type", itemName)
        }

        fun itemViewed(itemName: String): AnalyticsProperty {
            mEvent.mTitle = "Item viewed"
            return AnalyticsProperty(this).customProperty("Type", itemName)
        }

        fun onboarding(): AnalyticsProperty {
            mEvent.mTitle = "Onboarding"
            return AnalyticsProperty(this)
        }

        fun onboardingAction(): AnalyticsProperty {
            mEvent.mTitle = "Onboarding action"
            return AnalyticsProperty(this)
        }

        fun screenInteraction(): AnalyticsProperty {
            mEvent.mTitle = "Screen interaction"
            return AnalyticsProperty(this)
        }

        fun trace(): AnalyticsProperty {
            mEvent.mTitle = "Trace"
            return AnalyticsProperty(this)
        }

        /**
         * Any title, for callers that add the properties themselves.
         */
        fun setTitle(title: String?): Builder {
            mEvent.mTitle = title
            return this
        }

    }

}
