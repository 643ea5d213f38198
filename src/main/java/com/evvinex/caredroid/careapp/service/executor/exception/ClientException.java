/*
 * It extends Exception, so it is checked and every caller must catch or declare it.
 * NoNetworkException narrows it to the offline case, and the cause keeps the lower error.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

/**
 * A call failed on the client side: the request could not be built or sent (no connection, I/O
 * error), so no answer of the server is known.
 */
public class ClientException extends Exception {

    public static final long serialVersionUID = -2851373722934658203L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
