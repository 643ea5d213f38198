/*
 * A ClientException with a fixed message, so any ClientException handler also catches the offline
 * case.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

/**
 * The device is offline, so the call was not attempted.
 */
public class NoNetworkException extends ClientException {

    public NoNetworkException() {
        super("No network connection available");
    }
}
