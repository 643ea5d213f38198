/*
 * A ServerException subtype picked by status, so callers can catch this refusal apart from other
 * server errors.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Status 403: the session may not do this call.
 */
public class ForbiddenException extends ServerException {

    public ForbiddenException(HttpResponse response, RestStatus restStatus) {
        super(response, restStatus);
    }
}
