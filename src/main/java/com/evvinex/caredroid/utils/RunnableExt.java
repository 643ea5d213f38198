/*
 * Like Runnable, except that run may throw any exception, which is left for the caller to handle.
 */
package com.evvinex.caredroid.utils;

/**
 * Work run off the main thread (by Content's custom operations) that may throw.
 */
public interface RunnableExt {
    void run() throws Exception;
}
