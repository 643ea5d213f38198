/*
 * Declares callbacks a webview host receives for URL changes, main-frame errors and load progress.
 */
package com.evvinex.caredroid.webviewsupport

import android.net.Uri

interface WebViewInteractions {

    fun interceptUrlChange(uri: Uri): Boolean

    fun onError(errorPageToShow: String, description: CharSequence, errorCode: Int, currentUrl: String?)

    fun onProgressUpdate(progress: Int, currentUrl: String)
}
