/*
 * Abstract time-boxed choice; subclasses only fix the type. endMillis is computed in a getter with
 * no backing field, so only the start, the duration and the key go into the JSON.
 */
package com.evvinex.caredroid.careapp.content.session

import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.annotations.SerializedName

/**
 * A period of time, from [startMillis] for [durationMillis], during which one choice (named by
 * [key]) is held, e.g. the module a card promotes; it is kept as JSON between app runs.
 */
abstract class DynamicSession(
        @SerializedName("start_millis") val startMillis: Long,
        @SerializedName("duration_millis") val durationMillis: Long,
        @SerializedName("key") val key: String
) {

    val endMillis: Long
        get() = startMillis + durationMillis

    /**
     * True from the start of the session until its end (exclusive).
     */
    fun isValidWithinTimePeriod(): Boolean {
        val now = System.currentTimeMillis()
        // The window is half-open: with startMillis 1000 and durationMillis 500, times 1000
        // through 1499 are valid and 1500 is not. A zero duration is never valid.
        return now >= startMillis && now < endMillis
    }

    fun serializeToString(): String = GsonFactory.getCacheFactory().toJson(this)

    override fun toString(): String =
            "${javaClass.simpleName}(key=$key, startMillis=$startMillis, endMillis=$endMillis)"
}
