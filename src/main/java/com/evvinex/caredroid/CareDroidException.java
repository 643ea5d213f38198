/*
 * Provides an unchecked exception that stands for an operation's outcome. Callers receive either
 * null or an instance and test it with isSuccess, and they pass any caught Throwable through
 * convert so the type stays uniform.
 */
package com.evvinex.caredroid;

/**
 * The app's own exception: carries the failure of an operation (a sync, a content operation, a
 * server call) to whoever waits for its outcome. A null result stands for success.
 */
public class CareDroidException extends RuntimeException {

    public CareDroidException(String message) {
        super(message);
    }

    public CareDroidException(Throwable cause) {
        super(cause);
    }

    public CareDroidException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @return true when the operation ended without an exception.
     */
    public static boolean isSuccess(CareDroidException result) {
        return result == null;
    }

    /**
     * @return the throwable itself when it already is a {@link CareDroidException}, else one wrapping it.
     */
    public static CareDroidException convert(Throwable throwable) {
        // Returning the same instance keeps one CareDroidException from being nested inside
        // another.
        if (throwable instanceof CareDroidException) {
            return (CareDroidException) throwable;
        }
        return new CareDroidException(throwable);
    }
}
