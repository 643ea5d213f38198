/*
 * Callers catch this type apart from other server errors, and its message and fields come from the
 * ServerException response constructor.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Status 401: the session token is missing, wrong or expired.
 */
public class UnauthorizedException extends ServerException {

    public UnauthorizedException(HttpResponse response, RestStatus restStatus) {
        super(response, restStatus);
    }
}
