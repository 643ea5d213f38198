/*
 * Has both ServerException paths: an answer with an error status, or no answer at all when the
 * host can't be reached.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * The server cannot be reached: status 503 or 408, or the host is unknown (no answer at all).
 */
public class ServerUnavailableException extends ServerException {

    public ServerUnavailableException(HttpResponse response, RestStatus restStatus) {
        super(response, restStatus);
    }

    /**
     * With no answer, the uri and method come from the request, and the code comes from the status
     * or is -1.
     */
    public ServerUnavailableException(HttpRequest request, RestStatus restStatus) {
        super(request, restStatus);
    }
}
