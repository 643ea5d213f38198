/*
 * JSON body of CommunityUserApi.updateAvatar, pointing the avatar at an upload id.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

/**
 * type defaults to uploaded, so callers usually pass only the id.
 */
data class UpdateAvatarBody(
        @SerializedName("upload_id")
        val uploadId: Long,
        @SerializedName("type")
        val type: String = "uploaded"
)
