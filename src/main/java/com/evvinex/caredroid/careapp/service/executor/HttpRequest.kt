/*
 * Describes one outgoing HTTP call and turns it into an OkHttp Request. A Builder collects the
 * endpoint, path segments, query parameters, custom headers, credentials and method, and build()
 * copies them into an HttpRequest. Callers then set mContent or mParts, mIsMultipart, mPersonId
 * and the handler before calling buildRequest. buildRequest picks a body for the method, gathers
 * headers from credentials, the Accept flag, the handler's content type, the person id and the
 * custom headers, can force a network fetch, and finally sets the URL from url, which adds the
 * query parameters to mFullUri.
 */
package com.evvinex.caredroid.careapp.service.executor

import android.net.Uri
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException
import com.evvinex.caredroid.careapp.service.executor.handler.BaseHandler
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler
import com.evvinex.caredroid.careapp.utils.Base64Utils
import com.evvinex.caredroid.utils.PairCompat
import java.net.URI
import java.util.UUID
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.EMPTY_REQUEST

class HttpRequest private constructor(builder: HttpRequest.Builder) {

    // Internal common fields
    @JvmField val mHttpMethod: Method?
    @JvmField var mFullUri: String
    @JvmField var mQueryParams: Map<String, String>?
    @JvmField var mCustomHeaders: Map<String, String>
    @JvmField var mIsMultipart: Boolean
    @JvmField var mIsAcceptRequired: Boolean
    @JvmField var mSkipEtag: Boolean

    @JvmField var mEvviNexMigrationToken: String?
    @JvmField var mWalmartAuthCredentials: WalmartAuthCredentials?
    @JvmField val mSession: Session?

    // Request body info
    @JvmField var mContent: String? = null
    @JvmField var mParts: List<Part>? = null

    // Handling logic
    @JvmField var mHandler: BaseHandler? = VoidHandler()

    @JvmField var mPersonId: String? = null

    init {
        mHttpMethod = builder.mMethod
        mFullUri = builder.mEndpoint + builder.mUri.toString()
        // This holds a reference to the Builder's own map, so entries added to that map later
        // still show up in url.
        mQueryParams = builder.mQueryParams
        mCustomHeaders = builder.mCustomHeaders
        mIsAcceptRequired = builder.mIsAcceptRequired
        mIsMultipart = false
        mSession = builder.mSession
        mSkipEtag = builder.mSkipEtag
        mEvviNexMigrationToken = builder.mEvviNexAuthToken
        // Credentials set on the Builder win over the session's, and this stays null when neither
        // is present.
        mWalmartAuthCredentials = builder.mWalmartAuthCredentials ?: mSession?.walmartAuthCredentials
    }

    /**
     * A null mHandler is lazily replaced with a VoidHandler, so the !! below cannot fail.
     */
    fun getHandler(): BaseHandler {
        if (mHandler == null) {
            mHandler = VoidHandler()
        }
        return mHandler!!
    }

    fun setHandler(handler: BaseHandler?) {
        this.mHandler = handler ?: VoidHandler()
    }

    @Throws(ClientException::class)
    fun buildRequest(): Request {
        val request = Request.Builder()
        when (mHttpMethod) {
            Method.GET -> request.get()
            Method.POST -> {
                if (!mIsMultipart) {
                    val body = if (mContent.isNullOrEmpty()) {
                        // POST request without any data to send
                        ByteArray(0).toRequestBody(null)
                    } else {
                        // A non-empty body needs the handler to report a content type, because a
                        // null one makes the !! throw.
                        mContent!!.toRequestBody(getHandler().contentType!!.toMediaTypeOrNull())
                    }
                    request.post(body)
                } else {
                    // A fresh random boundary is made on each build, and OkHttp writes it into the
                    // multipart Content-Type itself.
                    val boundary = UUID.randomUUID()
                    val body = MultipartBody.Builder(boundary.toString())
                            .setType(MultipartBody.FORM)
                    // A null mParts adds no parts, and OkHttp's MultipartBody build() throws when
                    // the body has no parts.
                    mParts?.forEach { part ->
                        body.addFormDataPart(part.mName, part.mFileName,
                                part.mContentBody)
                    }
                    request.post(body.build())
                }
            }
            Method.PUT -> {
                val body = if (mContent.isNullOrEmpty()) {
                    // PUT request without any data to send
                    ByteArray(0).toRequestBody(null)
                } else {
                    mContent!!.toRequestBody(getHandler().contentType!!.toMediaTypeOrNull())
                }
                request.put(body)
            }
            Method.DELETE -> {
                // The empty body is the default, and the second delete call replaces it when there
                // is content to send.
                request.delete(EMPTY_REQUEST)
                if (!mContent.isNullOrEmpty()) {
                    val body = mContent!!.toRequestBody(getHandler().contentType!!.toMediaTypeOrNull())
                    request.delete(body)
                }
            }
            Method.HEAD -> request.head()
            // A request built with no method fails here, and the message includes toString().
            null -> throw ClientException("Http method is not specified for this request. $this")
        }

        val headers = mutableListOf<Header>()

        if (!mEvviNexMigrationToken.isNullOrEmpty()) {
            // The token's UTF-8 bytes are Base64-encoded and sent as Basic credentials.
            headers += Header("Authorization", "Basic ${Base64Utils.encodeBytes(mEvviNexMigrationToken!!.toByteArray())}")
        }

        // Each credential field becomes its own header.
        mWalmartAuthCredentials?.let {
            headers += Header("SPID", it.spid)
            headers += Header("CID", it.cid)
            headers += Header("auth", it.authToken)
        }

        if (mIsAcceptRequired) {
            // Produces "vnd.evvinex.v1".
            headers += Header("Accept", String.format("vnd.evvinex.v%s", 1.toString()))
        }

        // In case of multipart sending we should provide some "magical" content type header which
        // will provide boundaries inside
        if (!mIsMultipart) {
            getHandler().contentType?.let { contentType ->
                headers += Header("Content-Type", contentType)
            }
        }

        // The person header is sent only when the id is non-empty.
        if (!mPersonId.isNullOrEmpty()) {
            headers += Header("CZ-Person-Id", mPersonId!!)
        }

        // Custom headers come last, and addHeader appends, so a name already used above is sent
        // with both values.
        for (item in mCustomHeaders.keys) {
            headers += Header(item, mCustomHeaders.getValue(item))
        }

        for (header in headers) {
            request.addHeader(header.first, header.second)
        }

        // FORCE_NETWORK replaces any existing Cache-Control header so that a cached copy is not
        // used; a header is removed only if the directive renders as empty.
        if (mSkipEtag) {
            val cacheControl = CacheControl.FORCE_NETWORK
            val value = cacheControl.toString()
            if (value.isEmpty()) {
                request.removeHeader("Cache-Control")
            } else {
                request.header("Cache-Control", value)
            }
        }

        // The URL is computed here, so query parameters reflect the map at build time.
        request.url(url)
        return request.build()
    }

    /**
     * This throws when no method was set.
     */
    fun getHttpMethodAsString(): String = mHttpMethod!!.name

    fun getUriAsString(): String = getUri().toString()

    /**
     * URI.create throws IllegalArgumentException when the string is not a valid URI.
     */
    fun getUri(): URI = URI.create(url)

    val url: String
        get() {
            // Any query string already in mFullUri is kept, and each pair is encoded and appended,
            // so ".../users" with {page=2} becomes ".../users?page=2". With more than one pair,
            // the order follows HashMap iteration.
            val uri = Uri.parse(mFullUri).buildUpon()
            mQueryParams?.let { params ->
                for ((key, value) in params) {
                    uri.appendQueryParameter(key, value)
                }
            }
            return uri.build().toString()
        }

    /**
     * A single multipart form entry: with a null mFileName it is a plain field, otherwise it is a
     * file part that carries the name as its filename.
     */
    class Part {
        @JvmField val mName: String
        @JvmField val mFileName: String?
        @JvmField val mContentBody: RequestBody

        constructor(name: String, content: RequestBody) {
            this.mName = name
            this.mContentBody = content
            this.mFileName = null
        }

        constructor(name: String, fileName: String?, contentBody: RequestBody) {
            this.mName = name
            this.mContentBody = contentBody
            this.mFileName = fileName
        }
    }

    enum class Method {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD
    }

    /**
     * The name is stored as first and the value as second, which is how buildRequest reads them.
     */
    class Header(name: String, value: String) : PairCompat<String, String>(name, value)

    /**
     * Collects request settings. Accept is on by default, and each path segment goes through
     * append.
     */
    class Builder(@JvmField val mEndpoint: String) {
        @JvmField var mUri: StringBuilder
        @JvmField val mQueryParams: MutableMap<String, String>
        @JvmField val mCustomHeaders: MutableMap<String, String>
        @JvmField var mIsAcceptRequired: Boolean
        @JvmField var mSkipEtag: Boolean = false
        @JvmField var mEvviNexAuthToken: String? = null
        @JvmField var mWalmartAuthCredentials: WalmartAuthCredentials? = null
        @JvmField var mSession: Session? = null
        @JvmField var mMethod: Method? = null

        init {
            mUri = StringBuilder()
            mQueryParams = HashMap()
            mCustomHeaders = HashMap()
            mIsAcceptRequired = true
        }

        fun append(endpoint: String) {
            if (!mUri.toString().endsWith("/")) {
                mUri.append("/")
            }
            mUri.append(endpoint)
        }

        fun build(): HttpRequest {
            return HttpRequest(this)
        }

        companion object {
            /**
             * Creates a new [Builder] whose endpoint is the common URI retrieved
             * from application settings
             *
             * @return a new instance of `Builder` on each call
             */
            @JvmStatic
            fun newUri(): Builder {
                // The endpoint joins the settings domain and API path with "/".
                val controller = SettingsController.getInstance()
                val endpoint = "${controller.mDomain}/${controller.mApiPath}"
                return Builder(endpoint)
            }
        }
    }

    override fun toString(): String {
        return "Request{" +
                "mHttpMethod=" + mHttpMethod +
                ", mFullUri='" + mFullUri + '\''.toString() +
                ", mContent='" + mContent + '\''.toString() +
                ", mIsMultipart=" + mIsMultipart +
                ", mQueryParams=" + mQueryParams +
                '}'.toString()
    }
}
