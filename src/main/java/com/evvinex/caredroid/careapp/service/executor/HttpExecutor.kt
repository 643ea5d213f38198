/*
 * Builds one OkHttp client and runs requests through it one at a time. The client adds user-agent,
 * gzip and logging interceptors, uses 60-second timeouts, never retries a failed connection, and
 * keeps a disk cache sized from the volume it lives on. execute() gives cookies and successful
 * bodies to the request's handler. Failing status codes become ServerException subclasses through
 * getServerException and handleHttpError, and I/O failures become availability, timeout or client
 * exceptions. Each call is timed by a Firebase HTTP metric held in
 * PerformanceController.httpMetrics, and the companion keeps one instance, which createInstance
 * must create before getInstance is called.
 */
package com.evvinex.caredroid.careapp.service.executor

import android.content.Context
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import com.bugsnag.android.Bugsnag
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.controller.PerformanceController
import com.evvinex.caredroid.careapp.model.base.RestStatus
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException
import com.evvinex.caredroid.careapp.service.executor.exception.ConflictException
import com.evvinex.caredroid.careapp.service.executor.exception.ConnectionClosedWithoutResponseException
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerTimeoutException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerUnavailableException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.service.executor.interceptor.GzipInterceptor
import com.evvinex.caredroid.careapp.service.executor.interceptor.LoggingInterceptor
import com.evvinex.caredroid.careapp.service.executor.interceptor.UserAgentInterceptor
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.session.SessionManagement
import com.google.firebase.perf.FirebasePerformance
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Response
import org.apache.commons.io.IOUtils

class HttpExecutor  constructor(context:Context)  {
    private val mContext: Context
    @JvmField val mClient: OkHttpClient
    private val mUserAgent: String

    init {
        // Keeps the application context, which lives as long as the process, because this object
        // is held by a static singleton.
        mContext = context.applicationContext
        mUserAgent = getHttpUserAgent(context)
        if (Log.isLoggable("CZDebug", Log.DEBUG)) {
            Log.d("CZDebug",
            HttpExecutor::class.java.simpleName + "init USER_AGENT : " + mUserAgent)
        }
        val builder = OkHttpClient.Builder().apply {
            addInterceptor(UserAgentInterceptor(mUserAgent))
            // Network interceptors run only for exchanges that reach the network, so responses
            // served from the cache skip the gzip step.
            networkInterceptors().add(GzipInterceptor())
            addInterceptor(LoggingInterceptor(mContext))
            connectTimeout(60L,
                    TimeUnit.SECONDS)
            // With retries off, a failed connection reaches execute() as an IOException and is
            // mapped there instead of being silently repeated.
            retryOnConnectionFailure(false)
            readTimeout(60L, TimeUnit.SECONDS)
            writeTimeout(60L, TimeUnit.SECONDS)
            // Install an HTTP cache in the application cache directory.
            val cacheDir = getCacheDir(context)
            var maxSize: Long = 5L * 1024 * 1024 // Default 5mb max.

            try {
                val stats = StatFs(cacheDir.absolutePath)
                // Asks for 2% of the cache volume, multiplied in Long to avoid overflow: a 200 MB
                // volume gives 4 MB, which the clamp below raises to 5 MB, while a 32 GB volume
                // gives about 655 MB, which is cut to 10 MB.
                maxSize = ((stats.blockCount.toLong() * stats.blockSize) / 50)
            } catch (e: Exception) {
                // Use default value.
            }

            // Whatever the volume, and also when StatFs failed, the final size always falls
            // between 5 MB and 10 MB.
            maxSize = Math.max(Math.min(maxSize, 10L * 1024 * 1024),
                    5L * 1024 * 1024) // Min 5mb - Max 10mb.

            val cache = Cache(cacheDir, maxSize)
            cache(cache)
        }
        mClient = builder.build()
    }

    fun getCacheDir(context: Context): File {
        // Resolves to <cacheDir>/OkHttpResponseCache/10007, the directory handed to the OkHttp
        // Cache in init.
        return File(File(context.cacheDir, OKHTTP_RESPONSE_CACHE_DIR), 10007.toString())
    }

    /**
     * Each read builds a fresh client from mClient's builder, so a caller can change that copy
     * without changing mClient.
     */
    val client: OkHttpClient
        get() = mClient.newBuilder().build()

    /**
     * Synchronized, so requests on this instance run strictly one after another, and each caller
     * blocks until its response has been handled or an exception is thrown.
     */
    @Synchronized
    fun execute(request: HttpRequest) {
        var okHttpResponse: Response? = null
        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d("HttpExecutor", "execute(): request=" + request.toString())
        }

        val httpCall = mClient.newCall(request.buildRequest())

        var httpsResponse: HttpResponse? = null

        var filter: Exception? = null
        // Stays at HTTP_STATUS_NONE when no response arrived, which tells stopHttpMetric not to
        // record a response code.
        var statusCode = HTTP_STATUS_NONE
        var stream: InputStream?

        startHttpMetric(request)
        try {
            okHttpResponse = httpCall.execute()
            httpsResponse = HttpResponse(okHttpResponse)
            statusCode = httpsResponse.mHttpCode
            stream = httpsResponse.mStream

            // A 304 response is not passed to the handler at all. Only a missing handler is
            // checked, and the NullPointerException it raises goes down the RuntimeException path
            // below.
            if (httpsResponse.mHttpCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                if (request.getHandler() == null) throw NullPointerException()
            } else if (okHttpResponse.isSuccessful) {
                // Update cookies
                val headers = okHttpResponse.headers("set-cookie")
                // Every Set-Cookie value goes to the handler before the body, so cookies are
                // stored even when the body is absent.
                if (headers != null && headers.size > 0) {
                    for (header in headers) {
                        request.getHandler().setCookie(header)
                    }
                }

                // The body is handled only when a stream exists. A successful response without one
                // is just logged at debug level.
                if (stream != null) {
                    request.getHandler().handleResponse(mContext, request, httpsResponse)
                } else if (Log.isLoggable("CZHttp", Log.DEBUG)) {
                    Log.d("HttpExecutor", "executor(): stream is null")
                }
            } else {
                if (request.getHandler() == null) throw NullPointerException()

                // Throws for every mapped error code. For a code that getServerException cannot
                // map it returns normally, so execute() ends without an exception.
                handleHttpError(httpsResponse)
            }
        } catch (ioException: IOException) {
            filter = ioException
            // An unknown host becomes ServerUnavailableException and a socket timeout becomes
            // ServerTimeoutException. Any other I/O failure is wrapped in ClientException.
            if(ioException is UnknownHostException) {
                throw ServerUnavailableException(request, RestStatus.create())
            } else if (ioException is SocketTimeoutException) {
                throw ServerTimeoutException(request, RestStatus.create())
            } else {
                throw ClientException("Exception", ioException)
            }
        } catch (ex: ServerUnavailableException){
            // Rethrown unchanged; it is kept in filter only so the metric can record its class
            // name.
            filter = ex
            throw ex
        } catch (r: RuntimeException) {
            // A runtime failure, such as the NullPointerException from a missing handler, cancels
            // the call if it is still live and is then rethrown.
            filter = r
            if (!httpCall.isCanceled()) {
                httpCall.cancel()
            }
            throw r
        } finally {
            // Runs on every path, so the metric started above is always stopped and removed.
            // closeQuietly also accepts a null response when the call failed before one arrived.
            stopHttpMetric(request, statusCode, filter)
            IOUtils.closeQuietly(okHttpResponse)
        }
    }

    /**
     * A null exception means the code could not be mapped, so the method returns without throwing.
     * A 422 also leaves the URI as a breadcrumb and is reported, a 444 is reported, and then
     * either is thrown.
     */
    fun handleHttpError(rsp: HttpResponse) {
        val exception = getServerException(rsp)
        exception?.let {
            if (it is UnprocessableEntityException) {
                Bugsnag.leaveBreadcrumb(rsp.mUri)
                CareDroidBugReport.report("Unexpected unprocessable entity (422)", it)
            }
            if (it is ConnectionClosedWithoutResponseException) {
                CareDroidBugReport.report(it)
            }
            throw it
        }
    }

    /**
     * Builds a RestStatus from the error body, then picks the exception by status code. A 500 or
     * an HTML body gets a default status without reading the body. A 444 body is read only into
     * breadcrumbs. Any other body is read as UTF-8 and parsed as JSON.
     */
    fun getServerException(response: HttpResponse): ServerException? {
        val statusCode = response.mHttpCode
        val mimeType = response.mMimeType

        var status: RestStatus? = null
        try {
            var data: String? = null
            try {
                val stream = response.mStream
                if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    status = RestStatus.create()
                } else if (stream != null) {
                    if (mimeType != null && !TextUtils.isEmpty(mimeType) &&
                            "text/html" == mimeType &&
                            response.mHttpCode != HTTP_CONNECTION_CLOSED) {
                        status = RestStatus.create()
                    } else if (response.mHttpCode == HTTP_CONNECTION_CLOSED) {
                        Bugsnag.leaveBreadcrumb(IOUtils.toString(stream, "UTF-8"))
                        Bugsnag.leaveBreadcrumb("Uri: ${response.mUri}")
                        Bugsnag.leaveBreadcrumb("Http Response code: ${response.mHttpCode}")
                    } else {
                        data = IOUtils.toString(stream, "UTF-8")
                    }
                }
            } catch (e: Exception) {
                val message = "Error while getting error content"
                Log.e("HttpExecutor", message, e)
                CareDroidBugReport.report(message, e)
            }

            if (data != null) {
                try {
                    Bugsnag.leaveBreadcrumb("Error String: $data")
                    Bugsnag.leaveBreadcrumb("Uri: ${response.mUri}")
                    Bugsnag.leaveBreadcrumb("Http Response code: ${response.mHttpCode}")
                    // For example, a 404 with a JSON body is parsed into status here and the raw
                    // text is stored on it below.
                    status = GsonFactory.getInternalTypeFactory().fromJson(data, RestStatus::class.java)
                } catch (e: Exception) {
                    // Unparsable error body, a default status is used instead.
                }
                try {
                    // When parsing left status null, the !! throws and the error is swallowed, so
                    // the default status from the finally block carries no original string.
                    status!!.setOriginalErrorString(data)
                } catch (error: Exception) {
                }
            }
        } finally {
            // This guarantees a non-null status, so the !! after the try block cannot fail.
            if (status == null) {
                status = RestStatus.create()
            }
        }
        // The HTTP code is set on every status, whether parsed or default, before the mapping.
        status!!.setHttpCode(statusCode)
        when (statusCode) {
            HttpURLConnection.HTTP_FORBIDDEN -> return ForbiddenException(response, status)
            HttpURLConnection.HTTP_NOT_FOUND -> return NotFoundException(response, status)
            HttpURLConnection.HTTP_CONFLICT -> return ConflictException(response, status)
            // 500, 502 and 520 all map to UnknownServerException.
            HttpURLConnection.HTTP_INTERNAL_ERROR, HTTP_SERVER_ERROR, HTTP_CLOUDFLARE_ERROR -> return UnknownServerException(response, status)
            HttpURLConnection.HTTP_NOT_ACCEPTABLE -> return NotAcceptableException(response, status)
            HTTP_UNPROCESSABLE -> return UnprocessableEntityException(response, status)
            // A 408 and a 503 are both treated as the server being unavailable.
            HTTP_SERVER_CONNECTION_TIMEOUT, HttpURLConnection.HTTP_UNAVAILABLE -> return ServerUnavailableException(response, status)
            HttpURLConnection.HTTP_UNAUTHORIZED -> return UnauthorizedException(response, status)
            HTTP_CONNECTION_CLOSED -> return ConnectionClosedWithoutResponseException(response, status)
            else -> {
                Bugsnag.leaveBreadcrumb("URL: " + response.mUri)
                Bugsnag.leaveBreadcrumb("Http code: " + response.mHttpCode)
                CareDroidBugReport.report(IllegalStateException("Unable to map error response to exception."))
                return null
            }
        }
    }

    fun startHttpMetric(request: HttpRequest) {
        val url = request.getUriAsString()
        // Stores a new metric under the request's URI string, replacing any metric already stored
        // under the same key, and starts it.
        PerformanceController.httpMetrics.put(url, FirebasePerformance.getInstance().newHttpMetric(url, request.getHttpMethodAsString()))
        PerformanceController.httpMetrics.get(url)!!.start()
    }

    fun stopHttpMetric(request: HttpRequest, statusCode: Int, exception: Exception?) {
        val url = request.url
        // Reads the metric by request.url, and the !! throws if nothing is stored under that key.
        val metric = PerformanceController.httpMetrics.get(url)!!
        if (statusCode != HTTP_STATUS_NONE) {
            metric.setHttpResponseCode(statusCode)
        }

        if (exception != null) {
            metric.putAttribute("exception", exception.javaClass.simpleName)
        }
        metric.stop()
        // Removing the entry keeps the shared map from growing with finished requests.
        PerformanceController.httpMetrics.remove(url)
    }

    companion object {
        private val OKHTTP_RESPONSE_CACHE_DIR = "OkHttpResponseCache"
        /**
         * Used as the "no response" sentinel, since no real HTTP status is negative.
         */
        private val HTTP_STATUS_NONE = -1
        private val HTTP_UNPROCESSABLE = 422
        private val HTTP_CLOUDFLARE_ERROR = 520
        private val HTTP_SERVER_ERROR = 502
        private val HTTP_SERVER_CONNECTION_TIMEOUT = 408
        private val HTTP_CONNECTION_CLOSED = 444

        private var sInstance: HttpExecutor? = null

        @Synchronized
        fun createInstance(context: Context, session: SessionManagement?): HttpExecutor {
            if (sInstance == null) {
                sInstance = HttpExecutor(context)
            }
            return sInstance!!
        }

        @JvmStatic
        fun getInstance(): HttpExecutor {
                // Throws until createInstance has run once.
                return sInstance ?: throw IllegalStateException("Client Executor instance invalid")
            }

        @JvmStatic
        fun getHttpUserAgent(context: Context): String {
            // Produces "Caredroid/<versionCode>", followed by the system http.agent in parentheses
            // when that property is not empty.
            val sb = StringBuilder()
            try {
                sb.append("Caredroid/").append(PlatformUtils.getVersionCode(context).toString())
                val systemUserAgent = System.getProperty("http.agent")
                if (!TextUtils.isEmpty(systemUserAgent)) {
                    sb.append(" (" + systemUserAgent + ")")
                }
            } catch (e: Exception) {
                // If the version code cannot be read, the failure goes to manageException and the
                // agent may be empty or only "Caredroid/".
                CareAppException.manageException(context, HttpExecutor::class.java.simpleName,
                        "Failed to generate user agent. Error while reading the version code.",
                        e, null)
            }
            return sb.toString()
        }
    }

}
