/*
 * Hosts a web-view sign-in and sign-up page and drives it from view states sent by a presenter. A
 * ShowAuthPage state loads its URL with JavaScript that clears the name and password fields and
 * fills in the email fields. An AuthSuccess state hides the keyboard and destroys the web view.
 * Callbacks from the web view update the app bar title from the current URL, turn page progress
 * into start and finish events, and report every URL change as a UriChanged event. A ShowAuthPage
 * state must be rendered before any URL change arrives, because that callback reads the lateinit
 * authSuccessPath.
 */
package com.evvinex.caredroid.auth.wallyauth

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.transition.changeKeyboardVisibilityFromWindow
import androidx.transition.showErrorSnackbar
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.auth.AuthSuccessPath
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.main.MainAuthViewEvent
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppBar
import com.evvinex.caredroid.webviewsupport.WebViewAbstraction
import com.evvinex.caredroid.webviewsupport.WebViewInteractions
import com.evvinex.caredroid.webviewsupport.WebViewWrapper
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

class WallyAuthViewDelegate(lifecycleOwner: LifecycleOwner,
                            layoutInflater: LayoutInflater,
                            private val appBar: ComponentEditAppBar,
                            private val webUserAgent: String,
                            private val walmartCredentialHelper: WalmartWebviewUrlHelper) :
    BaseViewDelegate(lifecycleOwner, layoutInflater.inflate(R.layout.module_auth_content_walmart_login, null)),
    WebViewInteractions {

    /**
     * This is null after a success or a detach, and ensureWebViewClient builds a new wrapper the
     * next time a page is shown.
     */
    var webViewClient: WebViewAbstraction? = null

    init {
        ensureWebViewClient()
    }

    private fun ensureWebViewClient() : WebViewAbstraction {
        if (webViewClient == null) {
            // Passing this as the interactions argument makes the wrapper call back into
            // onProgressUpdate, interceptUrlChange and onError.
            webViewClient = WebViewWrapper(context, webUserAgent, rootView as ViewGroup, this, true)
        }
        return webViewClient!!
    }

    /*
    Authentication
     */

    var authenticated = false
    /**
     * interceptUrlChange reads this, so a URL change that arrives before the first ShowAuthPage
     * throws UninitializedPropertyAccessException.
     */
    lateinit var authSuccessPath : AuthSuccessPath

    override fun renderViewState(state: ViewState) {
        when (state) {
            is WallyAuthViewState.ShowAuthPage -> {
                // Clearing the flag lets progress callbacks update the title and progress again
                // for the new page.
                authenticated  = false

                authSuccessPath = state.authSuccessPath
                val url  = state.url

                updateAppbarTitle(url)

                // pre-fill the sign-up and login form fields of the loaded page
                ensureWebViewClient().apply {
                    // Each assignment sits in its own try/catch, so a field missing from the page
                    // does not stop the later ones. A null email is written as an empty value, and
                    // an email such as a"b is inserted as a\"b.
                    loadUrl(
                            url = url,
                            javascriptToExecute = StringBuilder()
                                    .append("javascript:")
                                    .append("try { document.getElementById(\"first-name-su\").value = \"\"; } catch(e) {}")
                                    .append("try { document.getElementById(\"last-name-su\").value = \"\"; } catch(e) {}")
                                    .append("try { document.getElementById(\"email-su\").value = \"${escapeJsString(state.signUpEmail ?: "")}\"; } catch(e) {}")
                                    .append("try { document.getElementById(\"email\").value = \"${escapeJsString(state.loginEmail ?: "")}\"; } catch(e) {}")
                                    .append("try { document.getElementById(\"password-su\").value = \"\"; } catch(e) {}")
                                    .append("try { document.getElementById(\"password\").value = \"\"; } catch(e) {}")
                                    .toString())
                }
            }
            is WallyAuthViewState.AuthSuccess -> {
                // The flag is set before the web view is destroyed so that late progress callbacks
                // are ignored.
                authenticated  = true
                changeKeyboardVisibilityFromWindow(context, rootView, false)
                webViewClient?.destroy()
                // Clearing the reference means onViewDetached does not destroy the web view a
                // second time, and the next ShowAuthPage creates a fresh one.
                webViewClient = null
            }
        }
    }

    // escapes a value so it can be placed inside a double-quoted JavaScript string literal
    private fun escapeJsString(value: String): String =
            value.replace("\\", "\\\\").replace("\"", "\\\"")

    override fun onViewDetached() {
        webViewClient?.destroy()
        webViewClient = null
    }

    /**
     * A progress value of exactly 100 pushes ProgressFinished, and every other value, such as 10
     * or 40, pushes another ProgressStarted.
     */
    override fun onProgressUpdate(progress: Int, url: String) {
        if (authenticated) return

        updateAppbarTitle(url)

        // update the progress
        if (progress == 100) pushEvent(MainAuthViewEvent.ProgressFinished)
        else pushEvent(MainAuthViewEvent.ProgressStarted("", false))
    }

    /**
     * An event is pushed for every URL, but the result is true only when the URL contains one of
     * the success URLs. For example, a success URL followed by "&x=1" still matches.
     */
    override fun interceptUrlChange(uri: Uri): Boolean {
        val url = uri.toString()
        updateAppbarTitle(url)
        pushEvent(WallyAuthViewEvent.UriChanged(authSuccessPath, uri.toString()))
        return walmartCredentialHelper.authSuccessUrls.any { url.contains(it) }
    }

    override fun onError(userReadableErrorMessage: String,
                         errorDescription: CharSequence,
                         errorCode: Int,
                         requestUri: String?) {
        // The analytics event records the error code as its description and the request URI as its
        // endpoint, using a placeholder text when the URI is null.
        rootView.showErrorSnackbar(text = userReadableErrorMessage)
        (requestUri ?: "Unknown webview url")
                .also {
                    "WebClient error code: $errorCode".also { description ->
                        AnalyticsEvent.Builder()
                                .error()
                                .customProperty("Screen type", "Authentication flow")
                                .also {
                                    it.customProperty("Description", description)
                                }.customProperty("Api endpoint", it)
                                .trackEvent()
                    }
                }
    }

    private fun updateAppbarTitle(url: String?) {
        // Titles are matched by exact equality, so a known URL with extra query text gets an empty
        // title, and both success URLs share one title.
        val title = when (url) {
            walmartCredentialHelper.loginUrl -> context.getString(R.string.module_auth_appbar_title_walmart_login)
            walmartCredentialHelper.signUpUrl -> context.getString(R.string.module_auth_appbar_title_walmart_create_account)
            walmartCredentialHelper.loginSuccessUrl -> context.getString(R.string.module_auth_appbar_title_walmart_auth_success)
            walmartCredentialHelper.signUpSuccessUrl -> context.getString(R.string.module_auth_appbar_title_walmart_auth_success)
            else -> ""
        }
        // The title is set only when it changes, which avoids resetting the same title on every
        // progress tick.
        if (appBar.titleView.text != title) appBar.setToolbarTitle(title)
    }
}
