/*
 * A checked exception for failures while handling an answer; when a request is given, its method
 * and URL are appended to the message.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

/**
 * A response handler failed to read or store the answer of the request it was given. The message
 * names the call (method and URL), never its body.
 */
public class HandlerException extends Exception {

    public static final long serialVersionUID = 6374915250870164316L;

    public HandlerException(HttpRequest request, String message) {
        super(describe(request, message));
    }

    public HandlerException(HttpRequest request, String message, Throwable cause) {
        super(describe(request, message), cause);
    }

    private static String describe(HttpRequest request, String message) {
        // For example, the message "Cannot parse" with a GET request gives "Cannot parse: GET "
        // followed by the request URL, while a null request leaves the message unchanged.
        return request == null ? message : message + ": " + request.mHttpMethod + " " + request.getUrl();
    }
}
