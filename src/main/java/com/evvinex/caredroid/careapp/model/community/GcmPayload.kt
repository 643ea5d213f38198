/*
 * Holds the body, title and ciurl of a community push message parsed by Gson.
 */
package com.evvinex.caredroid.careapp.model.community

import androidx.transition.isPresent
import com.evvinex.caredroid.CareDroidBugReport
import com.google.gson.annotations.SerializedName

data class GcmPayload(
    @SerializedName("body") val body: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("ciurl") val ciurl: String?
) {

    /**
     * Returns whether title or body passes isPresent. A payload that fails is reported to
     * CareDroidBugReport rather than thrown.
     */
    fun ensureValid(): Boolean {
        val isValid = title.isPresent() || body.isPresent()
        if (!isValid) CareDroidBugReport.report(IllegalStateException("Received invalid GCM payload for community"))
        return isValid
    }
}
