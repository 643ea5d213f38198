/*
 * Declares multipart uploads to the forum's uploads endpoint, either as a general image or as one
 * user's avatar.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.service.api.community.model.UploadResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CommunityUploadApi {
    @Multipart
    @POST("/uploads.json")
    fun uploadImage(@Part image: MultipartBody.Part,
                    @Part("type") type: String, @Part("synchronous") synchronous: Boolean): Call<UploadResponse>

    /**
     * Same endpoint as uploadImage, with a user_id part added.
     */
    @Multipart
    @POST("/uploads.json")
    fun uploadAvatar(@Part image: MultipartBody.Part,
                     @Part("user_id") userId: Long, @Part("type") type: String, @Part("synchronous") synchronous: Boolean): Call<UploadResponse>

    companion object {
        val instance: CommunityUploadApi by lazy(communityUploadApiInstanceInit)
    }
}
