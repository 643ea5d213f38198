/*
 * Builds Retrofit clients for the community forum interfaces: each call of retrofit() makes a
 * fresh instance, and each top-level init lambda creates one API from it. The base URL is the
 * settings domain with trailing slashes cut. The OkHttp client copies the shared HttpExecutor
 * client and adds two interceptors that run in the order added: the first points every request at
 * the domain of the moment, and the second lets CommunityInterceptor add the user's key to the
 * rewritten request. Bodies go through a Gson that adds ISO 8601 DateTime handling to the cache
 * factory's settings.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.interceptor.community.CommunityInterceptor
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime
import okhttp3.HttpUrl.Companion.toHttpUrl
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
                    // The APIs are made once (lazily): each call still goes to the address of the
                    // moment, with the key of the application of the moment.
                    .addInterceptor { chain ->
                        val current = "$baseUrl/".toHttpUrl()
                        // Only scheme, host and port are swapped, and the path and query that
                        // Retrofit built stay. An API made while the domain named one host
                        // therefore sends its later calls to the host set now. A domain that
                        // toHttpUrl cannot parse throws here and fails the call.
                        val request = chain.request()
                        chain.proceed(request.newBuilder()
                                .url(request.url.newBuilder().scheme(current.scheme).host(current.host).port(current.port).build())
                                .build())
                    }
                    .addInterceptor { chain -> CommunityInterceptor(ContextHolder.application).intercept(chain) }
                    .build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    /**
     * The cache factory, reading and writing the forum's ISO 8601 times as Joda [DateTime]s
     * (created_at, last_posted_at of topics, posts and notifications).
     */
    private val gson: Gson by lazy {
        // newBuilder keeps the cache factory's adapters and options. nullSafe maps JSON null to a
        // null DateTime and back, so the inner methods only see real values.
        GsonFactory.getCacheFactory().newBuilder()
                .registerTypeAdapter(DateTime::class.java, object : TypeAdapter<DateTime>() {
                    override fun write(out: JsonWriter, value: DateTime) {
                        out.value(value.toString())
                    }

                    // A string that Joda cannot parse throws here, which ends the read of the
                    // whole answer.
                    override fun read(reader: JsonReader): DateTime = DateTime(reader.nextString())
                }.nullSafe())
                .create()
    }
}

/**
 * Each call of one of these lambdas builds a new Retrofit and OkHttp client before it creates the
 * API.
 */
val categoriesInstanceInit: () -> CategoriesApi = { CommunityExecutor.retrofit().create(CategoriesApi::class.java) }

val communityUploadApiInstanceInit: () -> CommunityUploadApi = { CommunityExecutor.retrofit().create(CommunityUploadApi::class.java) }

val communityUserApiInstanceInit: () -> CommunityUserApi = { CommunityExecutor.retrofit().create(CommunityUserApi::class.java) }

val pollsApiInstanceInit: () -> PollsApi = { CommunityExecutor.retrofit().create(PollsApi::class.java) }

val postsApiInstanceInit: () -> PostsApi = { CommunityExecutor.retrofit().create(PostsApi::class.java) }

val topicsApiInstanceInit: () -> TopicsApi = { CommunityExecutor.retrofit().create(TopicsApi::class.java) }
