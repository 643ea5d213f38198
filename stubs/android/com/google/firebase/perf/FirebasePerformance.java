package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;

/**
 * Stand-in for the Firebase Performance SDK (firebase-perf), which no registry here serves. It is
 * not the SDK: it keeps the members the app calls (getInstance, newHttpMetric) and measures the
 * network calls locally (see HttpMetric) instead of uploading them to Firebase.
 */
public class FirebasePerformance {

    private static final FirebasePerformance sInstance = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return sInstance;
    }

    /**
     * A new, not yet started metric for one call of the given URL and HTTP method.
     */
    public HttpMetric newHttpMetric(String url, String httpMethod) {
        return new HttpMetric(url, httpMethod);
    }
}
