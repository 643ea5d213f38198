/*
 * Adds an Accept-Encoding gzip header to each request that passes through the OkHttp chain, then
 * forwards the altered request.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class GzipInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        // addHeader appends, so any Accept-Encoding value already on the request is kept
        // alongside.
        requestBuilder.addHeader("Accept-Encoding", "gzip")
        return chain.proceed(requestBuilder.build())
    }
}
