/*
 * Adds the community API key as a query parameter to every request passing through this OkHttp
 * interceptor and sends the rewritten request on. A non-successful response goes through the
 * shared HttpExecutor error handler. Any ServerException that handler raises, other than
 * ForbiddenException, is reported through CareAppException with the rewritten URL. The response
 * itself is returned as received.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor.community

import android.content.Context

import androidx.transition.consumeClone

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The Interceptor which adds the community API key to every request and reports failed responses.
 */
class CommunityInterceptor(val context: Context) : Interceptor {

    //region Interceptor

    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val originUrl = originRequest.url
        val url = originUrl.newBuilder().apply {
            // addQueryParameter appends rather than replaces, so a request for .../feed?page=2
            // goes out as .../feed?page=2&api_key=<key>.
            addQueryParameter("api_key", AccountServiceHelper.getCommunityApiKey(context))
        }.build()
        val request = originRequest.newBuilder()
            .url(url)
            .build()
        val response: Response = chain.proceed(request)
        // isSuccessful covers codes 200 to 299, so a 404 or a 500 enters this branch.
        if (!response.isSuccessful) {
            try {
                response.consumeClone {
                    HttpExecutor.getInstance().handleHttpError(HttpResponse(it))
                }
            } catch (e: ServerException) {
                // Forbidden exceptions are not managed here
                if (e !is ForbiddenException) {
                    val message = StringBuilder().apply {
                        append("Network request failed for community: ")
                        append(url)
                    }
                    CareAppException.manageException(context, CommunityInterceptor::class.java.name, message.toString(), e, null)
                }
            }
        }
        // Reporting does not alter the result, so the caller still receives the failed response
        // and decides how to treat it.
        return response
    }

    //endregion

}
