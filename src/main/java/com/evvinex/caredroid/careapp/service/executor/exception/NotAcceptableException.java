/*
 * Carries only what ServerException holds, and callers catch this type to tell a rejected client
 * from other error statuses.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Status 406: the server no longer accepts this client (version or Accept header).
 */
public class NotAcceptableException extends ServerException {

    public NotAcceptableException(HttpResponse response, RestStatus restStatus) {
        super(response, restStatus);
    }
}
