/*
 * Built from an answer that arrived, so the uri, method and code come from the response.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Status 404: the entity does not exist (any more) on the server.
 */
public class NotFoundException extends ServerException {

    public NotFoundException(HttpResponse response, RestStatus restStatus) {
        super(response, restStatus);
    }
}
