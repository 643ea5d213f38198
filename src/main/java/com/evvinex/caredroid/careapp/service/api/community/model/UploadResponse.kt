/*
 * Result of an upload, whose id can go into UpdateAvatarBody.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * id stays 0 and the URLs stay null when absent.
 */
data class UploadResponse(
        @SerializedName("id")
        var id: Long = 0,
        @SerializedName("url")
        var url: String? = null,
        @SerializedName("short_url")
        var shortUrl: String? = null)
