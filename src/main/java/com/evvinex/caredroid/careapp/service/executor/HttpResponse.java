package com.evvinex.caredroid.careapp.service.executor;

import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain holder built from either an okhttp or a retrofit response. Fields stay null when the body
 * or its content type is absent, and mHttpCode is then 304 whenever there was no network response.
 */
public class HttpResponse {

    /**
     * HTTP status code of the response
     */
    public int          mHttpCode;

    /**
     * Raw InputStream received from the server
     */
    public InputStream  mStream;

    /**
     * Reader received from the server
     */
    public Reader       mReader;

    /**
     * Uri of the requested endpoint
     */
    public String       mUri;

    /**
     * MimeType of the received content from the server
     */
    public String       mMimeType;

    /**
     * HTTP method of the request; can be GET/POST/...
     */
    public String       mHttpMethod;

    /**
     * Default constructor. Will set the values from the given
     * {@link okhttp3.Response}
     */
    public HttpResponse(final Response response) {
        final ResponseBody body = response.body();
        final Response networkResponse = response.networkResponse();
        final Request request = response.request();

        // Response details
        mUri = request.url().url().toString();
        mHttpMethod = request.method();

        // okhttp leaves networkResponse null when the answer came only from the cache, so 304
        // marks a cached reply rather than a real server status.
        if (networkResponse != null) {
            mHttpCode = networkResponse.code();
        } else {
            // No network response: served from cache (not modified)
            mHttpCode = HttpURLConnection.HTTP_NOT_MODIFIED;
        }

        if (body != null) {

            // Both views wrap the same body stream. Reading one consumes the data the other would
            // return, so a handler should pick only one.
            mStream = body.byteStream();
            mReader = body.charStream();

            // Mime type might not exists
            final MediaType type = body.contentType();
            if (type != null) {
                // Built from type and subtype only, so parameters such as charset are dropped. For
                // example, "application/json; charset=utf-8" becomes "application/json".
                mMimeType = String.format("%s/%s", type.type(), type.subtype());
            }
        }
    }

    /**
     * Default constructor. Will set the values from the given
     * {@link retrofit2.Response}
     */
    public HttpResponse(final retrofit2.Response<?> response) {
        // For retrofit response, response in in "errorBody"
        final Response networkResponse = response.raw();
        // rawResponse is the final okhttp response, so the URL and method here reflect any
        // redirects it followed.
        final Request request = networkResponse.request();

        // Response details
        mUri = request.url().url().toString();
        mHttpMethod = request.method();
        if (networkResponse.networkResponse() != null) {
            // Unlike the okhttp constructor, this takes the code from the outer response, not from
            // the network response.
            mHttpCode = networkResponse.code();
        } else {
            // No network response: served from cache (not modified)
            mHttpCode = HttpURLConnection.HTTP_NOT_MODIFIED;
        }

        // Only the error body is read. On a successful retrofit call errorBody is null, so the
        // stream, reader and mime type stay null.
        final ResponseBody body = response.errorBody();
        if (body != null) {

            mStream = body.byteStream();
            mReader = body.charStream();

            // Mime type might not exists
            final MediaType type = body.contentType();
            if (type != null) {
                mMimeType = String.format("%s/%s", type.type(), type.subtype());
            }
        }

    }

}
