package com.evvinex.caredroid.careapp.model.community

import androidx.transition.ViewGroupUtilsApi14
import com.evvinex.caredroid.CareDroidBugReport
import com.google.gson.annotations.SerializedName

data class GcmPayload(
    @SerializedName("body") val body: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("ciurl") val ciurl: String?
) {

    /**
     * Valid when either title or body is present; a payload lacking both is reported but not
     * thrown, and false is returned.
     */
    fun ensureValid(): Boolean {
        val isValid = ViewGroupUtilsApi14.isPresent(title) || ViewGroupUtilsApi14.isPresent(body)
        if (!isValid) CareDroidBugReport.report(IllegalStateException("Received invalid GCM payload for community"))
        return isValid
    }
}
