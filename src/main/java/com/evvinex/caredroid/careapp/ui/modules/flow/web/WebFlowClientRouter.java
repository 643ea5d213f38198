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
     * Callbacks are invoked in list order, so the position of an entry decides who answers the
     * intercept and override questions first.
     */
    public ArrayList<WebViewClientCallbacks> mWebViewClientCallbacksList = new ArrayList<>();

    /**
     * Fans each WebViewClient event out to every registered callback.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView webView, String s) {
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onLoadResource(webView, s);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onPageFinished(webView, s);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onPageStarted(webView, s, bitmap);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s2) {
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onReceivedError(webView, i, s, s2);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
            // The first callback returning a non-null response wins and later ones are not asked;
            // with an empty list the result is null.
            WebResourceResponse result = null;
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                result = callbacks.shouldInterceptRequest(webView, s);
                if (result != null) {
                    break;
                }
            }

            return result;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // The first callback returning true wins and stops the loop; with no callbacks, or all
            // returning false, the WebView loads the URL itself.
            boolean result = false;
            for (WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                result = callbacks.shouldOverrideUrlLoading(webView, s);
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
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            for (WebChromeClientCallbacks callbacks : mWebChromeClientCallbacksList) {
                callbacks.onProgressChanged(webView, i);
            }
        }
    };
}
