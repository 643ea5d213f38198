/*
 * Replaces the User-Agent header on every request in the OkHttp chain with the string given at
 * construction, then forwards it.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(@JvmField val mUserAgent: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        // The header is removed first because addHeader alone would append a second User-Agent
        // value.
        requestBuilder.removeHeader("User-Agent")
        requestBuilder.addHeader("User-Agent", mUserAgent)
        return chain.proceed(requestBuilder.build())
    }
}
