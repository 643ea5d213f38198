/*
 * Builds a configured WebView inside the given root. The constructor applies zoom, cache,
 * JavaScript and user-agent settings, installs both clients and then attaches the view. URL
 * decisions, progress and main-frame errors go to the optional WebViewInteractions, and a script
 * stored by loadUrl runs once the page reaches progress 100. Cookies live in the process-wide
 * CookieManager, so every clear here affects all webviews in the app.
 */
package com.evvinex.caredroid.webviewsupport

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.walmart.caredroid.R

/**
 * Wrapper around a webview that applies the common settings and clients.
 * @param webViewInteractions optional webview callbacks if you need to be notified of changes.
 * @param clearCookiesAggressively clears all cookies on init.
 * @param webView webview to be used.
 */
class WebViewWrapper(
    private val context: Context,
    private val userAgent: String,
    private val attachableViewRoot: ViewGroup,
    private val webViewInteractions: WebViewInteractions? = null,
    private val clearCookiesAggressively: Boolean = false,
    private val webView: WebView = WebView(context),
    private val isVertical: Boolean = true
) : WebViewAbstraction {

    /**
     * Pending script for the current load, set by loadUrl and cleared after it runs once at
     * progress 100.
     */
    private var javascriptToExecute: String? = null
    /**
     * Platform default user agent, captured in init before the custom one replaces it.
     */
    private var originalWebViewUserAgent = ""
    private val cookieManager = CookieManager.getInstance()

    init {
        // CookieManager is a process-wide singleton, so this wipes cookies for every webview;
        // flush writes the removal to storage.
        if (clearCookiesAggressively) {
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        }

        webView.settings.builtInZoomControls = true

        webView.settings.displayZoomControls = false
        // Wide viewport with overview mode lays pages out at their declared viewport width, then
        // zooms out to fit the screen.
        webView.settings.useWideViewPort = true
        webView.settings.setSupportZoom(false)
        webView.settings.loadWithOverviewMode = true
        webView.isVerticalScrollBarEnabled = isVertical
        webView.settings.setAppCacheEnabled(false)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        //Enabling Java Script on Webview
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccessFromFileURLs = false

        // Setting null restores the platform default, so the next line reads the default rather
        // than an earlier custom value.
        webView.settings.userAgentString = null
        originalWebViewUserAgent = webView.settings.userAgentString
        webView.settings.userAgentString = userAgent

        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return false
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // webView.url can be null before the first load; onProgressUpdate takes a non-null
                // String, so that progress is not reported.
                webView.url?.let { webViewInteractions?.onProgressUpdate(newProgress, it) }
                // Evaluation errors are swallowed, and the clear comes after evaluateJavascript,
                // so a throw leaves the script pending. Example: loadUrl(u, s) followed by
                // progress 40 does nothing, while progress 100 runs s and clears it.
                runCatching {
                    // Copied to a local because a mutable property cannot be smart-cast after the
                    // null check.
                    val js = javascriptToExecute
                    if (newProgress == 100 && js != null) {
                        webView.evaluateJavascript(js, null)
                        javascriptToExecute = null
                    }
                }
            }
        }

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            // String overload used by older platforms; a null url returns false, so the webview
            // loads normally.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (url != null) {
                    shouldOverrideUrlLoading(Uri.parse(url))
                } else {
                    false
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(request.url)
            }

            // Both overloads end here. Returning true cancels the load for the host to handle,
            // while false or a missing host lets the webview load it.
            private fun shouldOverrideUrlLoading(url: Uri): Boolean {
                return webViewInteractions?.interceptUrlChange(url) ?: false
            }

            override fun onLoadResource(view: WebView?, url: String?) {
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
                // Failures of subresources such as images or scripts are ignored; only
                // main-document errors reach the host.
                if (!request.isForMainFrame) return
                // SSL handshake, host lookup and timeout errors get their own messages; every
                // other code, listed or not, maps to the unknown message.
                val errorPage = when (error.errorCode) {
                    ERROR_AUTHENTICATION -> R.string.module_webview_error_unknown
                    ERROR_BAD_URL -> R.string.module_webview_error_unknown
                    ERROR_CONNECT -> R.string.module_webview_error_unknown
                    ERROR_FAILED_SSL_HANDSHAKE -> R.string.module_webview_error_ssl
                    ERROR_FILE -> R.string.module_webview_error_unknown
                    ERROR_FILE_NOT_FOUND -> R.string.module_webview_error_unknown
                    ERROR_HOST_LOOKUP -> R.string.module_webview_error_host_lookup
                    ERROR_IO -> R.string.module_webview_error_unknown
                    ERROR_PROXY_AUTHENTICATION -> R.string.module_webview_error_unknown
                    ERROR_REDIRECT_LOOP -> R.string.module_webview_error_unknown
                    ERROR_TIMEOUT -> R.string.module_webview_error_timeout
                    ERROR_TOO_MANY_REQUESTS -> R.string.module_webview_error_unknown
                    ERROR_UNKNOWN -> R.string.module_webview_error_unknown
                    ERROR_UNSAFE_RESOURCE -> R.string.module_webview_error_unknown
                    ERROR_UNSUPPORTED_AUTH_SCHEME -> R.string.module_webview_error_unknown
                    ERROR_UNSUPPORTED_SCHEME -> R.string.module_webview_error_unknown
                    else -> R.string.module_webview_error_unknown
                }

                // The string resource is resolved to text here; webView.url may be null.
                webViewInteractions?.onError(context.getString(errorPage), error.description, error.errorCode, webView.url)
            }
        }

        // Attached only after settings and clients are in place.
        attachableViewRoot.addView(webView)
    }

    override fun currentUrl(): String? = webView.url

    override fun canGoBack(): Boolean {
        webView.copyBackForwardList()
        return webView.canGoBack()
    }

    override fun loadUrl(url: String, javascriptToExecute: String?) {
        // Qualified because the parameter shadows the property; a null argument drops any script
        // still pending from an earlier load.
        this@WebViewWrapper.javascriptToExecute = javascriptToExecute
        webView.loadUrl(url)
    }

    /**
     * Clears all cookies, detaches the webview from its root and destroys it.
     */
    override fun destroy() {
        // Clears cookies for every webview in the process, not only this one.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
        // Detached before destroy; the wrapper must not be used afterwards.
        attachableViewRoot.removeView(webView)
        webView.destroy()
    }

    override fun goBack() {
        webView.goBack()
    }
}
