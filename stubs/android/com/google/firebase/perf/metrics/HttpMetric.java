package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Performance SDK's HttpMetric (see FirebasePerformance). It times one
 * network call between start() and stop() and keeps its response code and attributes; stop()
 * writes the measure to the log (tag "FirebasePerf", debug) instead of sending it to Firebase.
 */
public class HttpMetric {

    private final String mUrl;
    private final String mHttpMethod;
    private final Map<String, String> mAttributes = new HashMap<>();
    private int mHttpResponseCode = -1;
    private long mStartMillis = -1L;
    private long mDurationMillis = -1L;

    public HttpMetric(String url, String httpMethod) {
        mUrl = url;
        mHttpMethod = httpMethod;
    }

    public void start() {
        mStartMillis = SystemClock.elapsedRealtime();
    }

    public void setHttpResponseCode(int responseCode) {
        mHttpResponseCode = responseCode;
    }

    public void putAttribute(String attribute, String value) {
        mAttributes.put(attribute, value);
    }

    public void stop() {
        if (mStartMillis < 0) {
            return;
        }
        mDurationMillis = SystemClock.elapsedRealtime() - mStartMillis;
        if (Log.isLoggable("FirebasePerf", Log.DEBUG)) {
            Log.d("FirebasePerf", mHttpMethod + " " + mUrl + " -> " + mHttpResponseCode + " in "
                    + mDurationMillis + " ms " + mAttributes);
        }
    }
}
