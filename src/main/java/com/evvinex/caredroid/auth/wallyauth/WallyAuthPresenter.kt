/*
 * Watches URL changes in the sign-in web view and decides when login has produced usable
 * credentials. On each UriChanged event it reads the cookies the WebView stored for the login URL
 * and parses them with WallyAuthCookieManager. If SPID, CID and auth are all present, it pushes
 * AuthSuccess carrying them. If they are missing on a URL that matches one of the helper's success
 * URLs, it logs diagnostics, tracks an error event and pushes a resolution dialog state. On any
 * other URL a missing cookie is ignored, and the next URL change tries again.
 */
package com.evvinex.caredroid.auth.wallyauth

import android.webkit.CookieManager
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.main.MainAuthViewState
import com.evvinex.caredroid.careapp.model.WalmartAuthCredentials
import com.evvinex.caredroid.utils.PackageManagerUtils
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent

class WallyAuthPresenter(
    val walmartWebviewUrlHelper: WalmartWebviewUrlHelper
) : BasePresenter() {

    /**
     * This is the process-wide WebView cookie store, so it sees the cookies that the sign-in page
     * set.
     */
    val cookieManger = CookieManager.getInstance()

    // Debug log of the sign-in steps
    private fun String.devLog() = log(this)

    /**
     * Reads the SPID, CID and auth cookies stored for the login URL.
     * Throws an [IllegalStateException] if any of them is missing.
     */
    fun obtainWalmartCredentialsOrThrow(): WalmartAuthCredentials {
        val cookieStr = cookieManger.getCookie(walmartWebviewUrlHelper.loginUrl)

        "Building cookie map from the login URL cookie string".devLog()

        // If getCookie returned null, passing it here throws before any key is checked; the
        // caller's runCatching treats that the same as a missing key.
        val cookieMap = WallyAuthCookieManager.createCookieMap(cookieStr)

        // Keys are checked in the order SPID, CID, auth, so the exception names only the first
        // missing one.
        val spid = cookieMap["SPID"] ?: throw IllegalStateException("SPID was expected but missing in the provided cookie string")
        val cid = cookieMap["CID"] ?: throw IllegalStateException("CID was expected but missing in the provided cookie string")
        val auth = cookieMap["auth"] ?: throw IllegalStateException("auth was expected but missing in the provided cookie string")

        return WalmartAuthCredentials(spid = spid, cid = cid, rawAuthToken = auth)
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is WallyAuthViewEvent.UriChanged -> {
                val url = event.url
                val authSuccessPath = event.authSuccessPath

                // runCatching turns any exception from the read into a failure result instead of
                // letting it escape the event handler.
                val credentialsResult = runCatching { obtainWalmartCredentialsOrThrow() }

                when {
                    credentialsResult.isSuccess -> {
                        val wallyAuthCookieCredentials = credentialsResult.getOrThrow()
                        "Successful northwind auth, cookie contains all keys on $url".devLog()
                        pushState(WallyAuthViewState.AuthSuccess(authSuccessPath, wallyAuthCookieCredentials))
                    }
                    credentialsResult.isFailure -> {
                        // This is a substring match: the URL counts as a success page if it
                        // contains any listed success URL, and otherwise the failure is skipped
                        // without a trace.
                        if (walmartWebviewUrlHelper.authSuccessUrls.any { url.contains(it) }) {
                            // The cookie string is read again so the logs show the keys it holds at
                            // this moment; with no cookie at all the map is empty.
                            val urlCookieString = cookieManger.getCookie(walmartWebviewUrlHelper.loginUrl)
                            // orEmpty keeps this diagnostic read from throwing when no cookie is
                            // stored.
                            val currentCookieMap = WallyAuthCookieManager.createCookieMap(urlCookieString.orEmpty())
                            // The details of these two packages are gathered only for the log
                            // lines below.
                            val webViewData = PackageManagerUtils.appPackageData(applicationContext, "com.google.android.webview")
                            val chromeData = PackageManagerUtils.appPackageData(applicationContext, "com.android.chrome")

                            "Northwind auth failed, here are the cookie keys:\n${currentCookieMap.keys}".devLog()
                            "Northwind auth failed, here is the current url:\n$url".devLog()
                            "Northwind auth failed, here is the webview data:\n$webViewData".devLog()
                            "Northwind auth failed, here is the chrome data:\n$chromeData".devLog()

                            // The error event carries the URL that was reached under "Api
                            // endpoint".
                            val property: AnalyticsProperty = AnalyticsEvent.Builder().error()
                            property.customProperty("Screen type", "Authentication flow")
                            property.customProperty("Description", "Northwind auth is missing cookies, user will not be able to login.")
                            property.customProperty("Api endpoint", url)
                            property.trackEvent()

                            // The dialog state belongs to the main auth screen and carries a
                            // resolution key and authSuccessPath, so whatever handles the dialog
                            // can tell which case and which path it concerns.
                            pushState(
                                MainAuthViewState.RenderResolutionNeededDialog(
                                    resolutionKey = "webview_missing_critical_cookie_values",
                                    authSuccessPath = authSuccessPath,
                                    title = applicationContext.getString(R.string.module_auth_webview_cookie_missing_dialog_title),
                                    message = applicationContext.getString(R.string.module_auth_webview_cookie_missing_dialog_message),
                                    positiveBtnText = applicationContext.getString(R.string.module_auth_webview_cookie_missing_dialog_btn_positive),
                                    negativeBtnText = applicationContext.getString(R.string.module_auth_webview_cookie_missing_dialog_btn_negative)
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
