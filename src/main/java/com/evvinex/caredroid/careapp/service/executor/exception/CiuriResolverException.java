/*
 * This is a checked exception, so code that resolves a link must catch or declare it; the
 * two-argument constructor keeps the lower failure as its cause.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

/**
 * A CiUri (a link into a module) could not be resolved to a screen: its person or entity is
 * missing.
 */
public class CiuriResolverException extends Exception {

    public static final long serialVersionUID = -6018414873204715306L;

    public CiuriResolverException(String message) {
        super(message);
    }

    public CiuriResolverException(String message, Throwable cause) {
        super(message, cause);
    }
}
