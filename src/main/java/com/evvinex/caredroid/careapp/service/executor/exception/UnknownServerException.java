/*
 * Groups several failure statuses under one type, and all its state and its message come from
 * ServerException.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Status 500, 502 or 520: the server failed on its side.
 */
public class UnknownServerException extends ServerException {

    public UnknownServerException(HttpResponse response, RestStatus restStatus) {
        super(response, restStatus);
    }
}
