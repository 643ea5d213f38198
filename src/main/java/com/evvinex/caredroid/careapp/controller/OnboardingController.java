/*
 * Keeps one lazily created OnboardingController behind sLock. getInstance throws
 * IllegalStateException until createInstance has run, and repeated createInstance calls keep the
 * first instance.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

public class OnboardingController {

    public static OnboardingController sInstance;
    public static final Object sLock = new Object();

    public static void createInstance(final Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new OnboardingController();
            }
        }
    }

    public static OnboardingController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("You must call createInstance() first");
            }
            return sInstance;
        }
    }

}
