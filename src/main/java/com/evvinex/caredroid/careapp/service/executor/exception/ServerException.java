/*
 * Holds the parsed error status, uri and method of a failed call, with a message from describe
 * unless the caller gives one. The response constructors serve answers that arrived, and the
 * request constructor serves calls with no answer.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Base of the exceptions mapped from an error answer of the server (see
 * HttpExecutor.getServerException) or from a transport failure reaching it. Unchecked, so it
 * travels out of HttpExecutor.execute to the API and sync callers. mRestStatus holds the parsed
 * error body and the HTTP code.
 */
public class ServerException extends CareDroidException {

    public static final long serialVersionUID = 4711297408232514470L;

    /**
     * May be null: both constructors and describe accept a null status.
     */
    public final RestStatus mRestStatus;

    /**
     * Uri and method of the failed call, for logs.
     */
    public final String mUri;
    public final String mHttpMethod;

    public ServerException(HttpResponse response, RestStatus restStatus) {
        this(response, restStatus, null);
    }

    public ServerException(HttpResponse response, RestStatus restStatus, String message) {
        // A given message replaces the generated text entirely, so the method, uri and code then
        // appear only in the fields.
        super(message != null ? message : describe(response.mHttpMethod, response.mUri, response.mHttpCode, restStatus));
        mRestStatus = restStatus;
        mUri = response.mUri;
        mHttpMethod = response.mHttpMethod;
    }

    /**
     * For failures without any answer (unknown host, timeout): the request gives the uri.
     */
    public ServerException(HttpRequest request, RestStatus restStatus) {
        // Without a status the code prints as -1, and a null method prints as "null" in the text.
        super(describe(request.mHttpMethod == null ? null : request.mHttpMethod.name(), request.getUrl(),
                restStatus == null ? -1 : restStatus.mHttpCode, restStatus));
        mRestStatus = restStatus;
        mUri = request.getUrl();
        mHttpMethod = request.mHttpMethod == null ? null : request.mHttpMethod.name();
    }

    public static String describe(String method, String uri, int httpCode, RestStatus restStatus) {
        final StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(uri).append(" -> ").append(httpCode);
        // Errors are appended in their string form only when present and non-empty. For example,
        // GET people/7 with code 404 and no errors gives "GET people/7 -> 404".
        if (restStatus != null && restStatus.mErrors != null && !restStatus.mErrors.isEmpty()) {
            sb.append(' ').append(restStatus.mErrors);
        }
        return sb.toString();
    }
}
