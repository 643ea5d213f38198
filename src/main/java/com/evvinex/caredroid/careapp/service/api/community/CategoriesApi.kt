/*
 * Declares the Retrofit calls for forum categories, which read every category and change the
 * user's notification level on one. The client comes from a single instance that is built lazily.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.api.community.model.CategoriesResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface CategoriesApi {

    /**
     * Sends notification_level as a form field, not JSON. The path has no leading slash, so it
     * resolves under the base URL's path instead of the host root.
     */
    @FormUrlEncoded
    @POST("category/{id}/notifications")
    fun updateNotificationLevel(@Path("id") id: Long,
                                @Category.NotificationLevel @Field("notification_level") notificationLevel: Int): Call<ResponseBody>

    /**
     * Every category of the forum, with this user's notification level on each.
     */
    @GET("/categories.json")
    fun categories(): Call<CategoriesResponse>

    companion object {
        // Built by categoriesInstanceInit on first access. Later reads return the same object.
        val instance: CategoriesApi by lazy(categoriesInstanceInit)
    }
}
