package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.interceptor.community.CommunityInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Runs the calls of the community forum APIs (Retrofit interfaces of this package). The forum is
 * served from the root of the app server's domain, so its address follows the server address
 * setting; each call carries the user's community key (CommunityInterceptor).
 */
object CommunityExecutor {

    /**
     * The forum's address, without a trailing slash (avatar templates start with "/").
     */
    val baseUrl: String
        get() = SettingsController.getInstance().mDomain.trimEnd('/')

    /**
     * Built on each call so that a changed server address applies to the APIs created afterwards.
     */
    fun retrofit(): Retrofit = Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(HttpExecutor.getInstance().client.newBuilder()
                    .addInterceptor(CommunityInterceptor(ContextHolder.application))
                    .build())
            .addConverterFactory(GsonConverterFactory.create(GsonFactory.getCacheFactory()))
            .build()
}

val categoriesInstanceInit: () -> CategoriesApi = { CommunityExecutor.retrofit().create(CategoriesApi::class.java) }

val communityUploadApiInstanceInit: () -> CommunityUploadApi = { CommunityExecutor.retrofit().create(CommunityUploadApi::class.java) }

val communityUserApiInstanceInit: () -> CommunityUserApi = { CommunityExecutor.retrofit().create(CommunityUserApi::class.java) }

val pollsApiInstanceInit: () -> PollsApi = { CommunityExecutor.retrofit().create(PollsApi::class.java) }

val postsApiInstanceInit: () -> PostsApi = { CommunityExecutor.retrofit().create(PostsApi::class.java) }

val topicsApiInstanceInit: () -> TopicsApi = { CommunityExecutor.retrofit().create(TopicsApi::class.java) }
