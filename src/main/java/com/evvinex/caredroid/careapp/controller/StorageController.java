/*
 * Lazily created singleton flag. getInstance creates the instance under sLock, the broadcast
 * handling calls update, and readers check mIsStorageLow, which is volatile so that a write on one
 * thread is seen by the others.
 */
package com.evvinex.caredroid.careapp.controller;

/**
 * Knows whether the device is low on storage, as told by the platform's storage broadcasts (see
 * PlatformReceiverProcessorService).
 */
public class StorageController {

    public static StorageController sInstance;
    public static final Object sLock = new Object();

    public volatile boolean mIsStorageLow = false;

    public static StorageController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new StorageController();
            }
            return sInstance;
        }
    }

    public void update(boolean isStorageLow) {
        mIsStorageLow = isStorageLow;
    }
}
