/*
 * Base listener for web view events: every method is an empty default, so a subclass overrides
 * only the events it needs. The two decision methods default to no intercepted response and no
 * override, which leaves the web view to load the URL itself.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * The WebViewClient events a {@link WebFlowClientRouter} hands to each registered listener; a
 * listener overrides only the events it cares about.
 */
public abstract class WebViewClientCallbacks {

    public void onLoadResource(WebView view, String url) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /** A non-null response answers the request instead of the network. */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    /** True when the listener handled the URL and the web view must not load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
