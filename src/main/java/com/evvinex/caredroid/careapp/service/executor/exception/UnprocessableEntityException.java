/*
 * Wraps a server reply and its RestStatus as a ServerException, with the status's string form as
 * the message.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class UnprocessableEntityException extends ServerException {

    public static final long serialVersionUID = -237930970856295324L;

    public UnprocessableEntityException(HttpResponse response, RestStatus restStatus) {
        // restStatus must not be null, since its toString() is evaluated before the super call
        // runs.
        super(response, restStatus, restStatus.toString());
    }

}
