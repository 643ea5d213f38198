/*
 * Uses the request path of ServerException because no answer arrived: the code is the status's
 * code, or -1 without a status.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

/**
 * The server did not answer within the client's socket timeout.
 */
public class ServerTimeoutException extends ServerException {

    public ServerTimeoutException(HttpRequest request, RestStatus restStatus) {
        super(request, restStatus);
    }
}
