/*
 * Declares the webview operations callers use, implemented by WebViewWrapper.
 */
package com.evvinex.caredroid.webviewsupport

interface WebViewAbstraction {

    fun loadUrl(url: String, javascriptToExecute: String? = null)

    fun destroy()

    fun canGoBack(): Boolean

    fun goBack()

    fun currentUrl(): String?
}
