/*
 * A Gson-mapped sound with a display title and a raw resource name. The name "default" marks the
 * system sound; any other name resolves to an android.resource Uri.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import android.content.Context
import android.net.Uri

import com.google.gson.annotations.SerializedName

open class NotificationTrack(@SerializedName("title") var title: String = "",
                             @SerializedName("resource") val resource: String = "") {

    fun getResourceUri(context: Context): Uri {
        // getIdentifier returns 0 when no raw resource has that name, so the Uri then ends in
        // "/0".
        return Uri.parse(
            "android.resource://com.walmart.caredroid/${context.resources.getIdentifier(resource, "raw", "com.walmart.caredroid")}")
    }

    val isDefault: Boolean
        get() = resource == "default"
}
