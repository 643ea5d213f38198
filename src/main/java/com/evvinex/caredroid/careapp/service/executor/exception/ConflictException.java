/*
 * Adds no state of its own: the ServerException constructor builds the message from the response's
 * method, uri and code, plus any errors.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Status 409: the entity changed on the server since the client read it.
 */
public class ConflictException extends ServerException {

    public ConflictException(HttpResponse response, RestStatus restStatus) {
        super(response, restStatus);
    }
}
