/*
 * Declares Retrofit calls about the forum user: picking an avatar, reading the session's current
 * user and listing that user's notifications. It also holds JoinHandler, which plugs into the
 * app's own request executor instead of Retrofit, reads a join response and stores the community
 * API key it returns.
 */
package com.evvinex.caredroid.careapp.service.api.community

import android.content.Context
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.api.community.model.CurrentUserResponse
import com.evvinex.caredroid.careapp.service.api.community.model.JoinResponse
import com.evvinex.caredroid.careapp.service.api.community.model.NotificationsResponse
import com.evvinex.caredroid.careapp.service.api.community.model.UpdateAvatarBody
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface CommunityUserApi {
    /**
     * Points the avatar at an earlier upload. UpdateAvatarBody carries the upload's id, such as
     * the id of an UploadResponse from CommunityUploadApi.uploadAvatar.
     */
    @PUT("/u/{username}/preferences/avatar/pick")
    fun updateAvatar(@Path("username") username: String, @Body body: UpdateAvatarBody): Call<ResponseBody>

    /**
     * The community user of the API key the call carries.
     */
    @GET("/session/current.json")
    fun currentUser(): Call<CurrentUserResponse>

    /**
     * The notifications of the community user of the API key the call carries.
     */
    @GET("/notifications.json")
    fun notifications(): Call<NotificationsResponse>

    companion object {
        // Built once by communityUserApiInstanceInit on first access, then shared.
        val instance: CommunityUserApi by lazy(communityUserApiInstanceInit)
    }

    /**
     * Executor handler whose parse step turns the join reply into a stored API key rather than
     * returning it.
     */
    class JoinHandler : BaseJsonHandler() {
        override fun parse(context: Context?, request: HttpRequest?, response: HttpResponse?, content: Content?) {
            // A null response or reader skips parsing, so joinResponse stays null. Parsing uses
            // the cache Gson instance from GsonFactory.
            val joinResponse = response?.mReader?.let { GsonFactory.getCacheFactory().fromJson(it, JoinResponse::class.java) }
            // The key is saved through AccountServiceHelper only when parsing produced a result.
            // Otherwise the stored key is left untouched.
            joinResponse?.let { AccountServiceHelper.setCommunityApiKey(context, it.communityUser.apiKey) }
        }
    }
}
