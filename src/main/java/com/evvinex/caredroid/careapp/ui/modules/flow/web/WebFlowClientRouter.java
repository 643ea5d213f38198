/*
 * Fans WebView events out to lists of listeners so that several parties can observe one WebView:
 * the view is given mWebViewClient and mWebChromeClient, and each of their overrides walks the
 * matching public list in order. Notification events reach every listener, while
 * shouldInterceptRequest and shouldOverrideUrlLoading stop at the first listener that claims the
 * request. The lists are plain ArrayLists read with for-each loops, so a listener must not add or
 * remove listeners while an event is being dispatched, or the loop throws
 * ConcurrentModificationException.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

/**
 * Simple routing implementation for WebViewClient and WebChromeClient.
 */
public class WebFlowClientRouter {

    /**
     * Order matters here: earlier entries get the first chance to intercept or override a request.
     */
    public ArrayList<WebViewClientCallbacks> mWebViewClientCallbacksList = new ArrayList<>();

    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView webView, String url) {
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onLoadResource(webView, url);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onPageFinished(webView, url);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onPageStarted(webView, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // The first non-null response wins; with no listeners, or none answering, null is
            // returned and the WebView loads the URL itself.
            WebResourceResponse result = null;
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                result = callbacks.shouldInterceptRequest(webView, url);
                if (result != null) {
                    break;
                }
            }

            return result;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The first listener that returns true ends the loop; an empty list gives false, so
            // the WebView goes ahead with the navigation.
            boolean result = false;
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                result = callbacks.shouldOverrideUrlLoading(webView, url);
                if (result) {
                    break;
                }
            }

            return result;
        }
    };

    public ArrayList<WebChromeClientCallbacks> mWebChromeClientCallbacksList = new ArrayList<>();

    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            for (WebChromeClientCallbacks callbacks : mWebChromeClientCallbacksList) {
                callbacks.onConsoleMessage(consoleMessage);
            }
            // The listeners' return values are ignored; the result is whatever the base
            // WebChromeClient reports.
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            for (WebChromeClientCallbacks callbacks : mWebChromeClientCallbacksList) {
                callbacks.onProgressChanged(webView, newProgress);
            }
        }
    };
}
