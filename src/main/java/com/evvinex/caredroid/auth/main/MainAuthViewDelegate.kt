/*
 * Hosts the authentication flow and swaps child view delegates in and out of one embedded
 * container as view states arrive. Child delegates send their events back through relayEvent,
 * which handles progress events here and forwards the rest upward. Every non-ephemeral state
 * rendered is pushed on a history stack. Back presses and the app bar cancel button pop that stack
 * and ask for the previous state through a BackPressed event, rather than re-rendering it
 * directly. The app bar, progress indicator and loading dialog are shared by all pages and reset
 * on each render.
 */
package com.evvinex.caredroid.auth.main

import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.transition.showErrorSnackbar
import com.evvinex.caredroid.amalia.AmaliaBackPressInterceptor
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.auth.R
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewDelegate
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewState
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewState.ShowAskForWalmartAccountPage
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewState.ShowAskToMigrateWithMatchingEvviNexAccountPage
import com.evvinex.caredroid.auth.accountmigration.AccountMigrationViewState.ShowMigrateWithMatchingWalmartAccountPage
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState.ShowEvviNexLoginPage
import com.evvinex.caredroid.auth.carezoneauth.EvviNexAuthViewState.ShowEvviNexProvidePasswordPage
import com.evvinex.caredroid.auth.carezoneauth.EvviNexLoginViewDelegate
import com.evvinex.caredroid.auth.carezoneauth.EvviNexProvidePasswordViewDelegate
import com.evvinex.caredroid.auth.main.MainAuthViewEvent.BackPressed
import com.evvinex.caredroid.auth.main.MainAuthViewEvent.ResolutionDialogRetryRequested
import com.evvinex.caredroid.auth.main.MainAuthViewEvent.ResolutionDialogSkipRequested
import com.evvinex.caredroid.auth.main.MainAuthViewState.AuthFlowComplete
import com.evvinex.caredroid.auth.main.MainAuthViewState.RenderError
import com.evvinex.caredroid.auth.main.MainAuthViewState.RenderProcessingStart
import com.evvinex.caredroid.auth.main.MainAuthViewState.RenderResolutionNeededDialog
import com.evvinex.caredroid.auth.registration.UserRegistrationViewDelegate
import com.evvinex.caredroid.auth.registration.UserRegistrationViewState
import com.evvinex.caredroid.auth.registration.UserRegistrationViewState.ShowMigrationSuccessPage
import com.evvinex.caredroid.auth.wallyauth.WallyAuthViewDelegate
import com.evvinex.caredroid.auth.wallyauth.WallyAuthViewState
import com.evvinex.caredroid.auth.wallyauth.WalmartWebviewUrlHelper
import com.evvinex.caredroid.careapp.ui.components.ComponentAlertDialogBuilder
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppBar
import com.evvinex.caredroid.careapp.ui.components.toolbar.ComponentEditAppbarInteractions
import com.google.android.material.progressindicator.ProgressIndicator
import com.talmetec.amalia.core.EphemeralState
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import unnamed.WelcomeWellnessViewDelegate
import unnamed.WelcomeWellnessViewState.ShowWelcomePage
import java.util.Stack

class MainAuthViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View,
    webUserAgent: String,
    walmartWebviewUrlHelper: WalmartWebviewUrlHelper
) : BaseViewDelegate(lifecycleOwner, rootView), AmaliaBackPressInterceptor,
    ComponentEditAppbarInteractions {

    /**
     * History of rendered page states; the top is the page now shown, and the entry below it is
     * the back target. Success and flow-complete states empty it.
     */
    private val viewStateStack = Stack<ViewState>()

    private val root: FrameLayout = findViewById(R.id.module_auth_embedded_content)

    private val progressIndicator: ProgressIndicator =
        findViewById(R.id.module_auth_progress_indicator)

    private val appbarRoot: LinearLayout = findViewById(R.id.module_auth_parent_appbar_root)

    /**
     * Inflated with no parent and attached only by toggleAppBarVisibility; the same instance is
     * handed to the web login delegate, so both drive one toolbar.
     */
    override var componentAppBar: ComponentEditAppBar =
        layoutInflater.inflate(
            R.layout.include_component_app_toolbar_edit,
            null,
            false
        ) as ComponentEditAppBar

    /**
     * Child delegates built with relayEvent as their event sink send progress events to this class
     * and every other event to its listeners.
     */
    internal val walmartLoginViewDelegate: WallyAuthViewDelegate =
        WallyAuthViewDelegate(
            lifecycleOwner,
            layoutInflater,
            componentAppBar,
            webUserAgent,
            walmartWebviewUrlHelper
        )
            .apply { propagateEventsTo { relayEvent(it) } }

    private val welcomeWellnessViewDelegate: WelcomeWellnessViewDelegate =
        WelcomeWellnessViewDelegate(lifecycleOwner, layoutInflater)
            .apply { propagateEventsTo { relayEvent(it) } }

    internal val evviNexLoginViewDelegate: EvviNexLoginViewDelegate =
        EvviNexLoginViewDelegate(lifecycleOwner, layoutInflater, root)
            .apply { propagateEventsTo { relayEvent(it) } }

    internal val evviNexProvidePasswordViewDelegate: EvviNexProvidePasswordViewDelegate =
        EvviNexProvidePasswordViewDelegate(lifecycleOwner, layoutInflater, root)
            .apply { propagateEventsTo { relayEvent(it) } }

    internal val userRegistrationViewDelegate: UserRegistrationViewDelegate =
        UserRegistrationViewDelegate(lifecycleOwner, layoutInflater)

    private val accountMigrationViewDelegate: AccountMigrationViewDelegate =
        AccountMigrationViewDelegate(lifecycleOwner, layoutInflater)
            .apply { propagateEventsTo { relayEvent(it) } }

    /**
     * Not cancelable, so only setProcessing(false) closes it; the user cannot dismiss it by
     * tapping outside or pressing back.
     */
    private val loadingDialog: ProgressDialog =
        createProgressDialog().apply { setCancelable(false) }

    init {
        // Routes app bar clicks here, so cancel can unwind the history through popViewState.
        componentAppBar.interactionCallback = this
    }

    override fun onComponentAppBarLeftButtonClicked() {
        super.onComponentAppBarLeftButtonClicked()
    }

    override fun onComponentAppBarMenuItemClicked(itemId: Int) = Unit

    override fun onComponentEditAppBarCamClicked() {
        super.onComponentEditAppBarCamClicked()
    }

    override fun onComponentEditAppBarSaveClicked() = Unit

    override fun onComponentEditAppBarCancelClicked() {
        // Passes false so the web view's own history is skipped and the page stack is popped
        // directly.
        popViewState(false)
    }

    private fun relayEvent(event: ViewEvent) {
        // Progress events never reach outside listeners; they only toggle the shared indicator or
        // dialog.
        when (event) {
            is MainAuthViewEvent.ProgressStarted -> setProcessing(
                show = true,
                message = event.message,
                useDialog = event.useDialog
            )
            is MainAuthViewEvent.ProgressFinished -> setProcessing(show = false)
            else -> pushEvent(event)
        }
    }

    override fun renderViewState(state: ViewState) {

        // Skips a push when the state equals the top. After a back press the previous state stays
        // on the stack, so re-rendering it does not add a second copy. Example: stack [A, B], back
        // pops B, and rendering A again leaves [A].
        if (state !is EphemeralState && (viewStateStack.isEmpty()
                    || (viewStateStack.isNotEmpty() && viewStateStack.peek() != state))) {
            viewStateStack.push(state)
        }

        val isProcessingState = state is RenderProcessingStart

        // Any state other than RenderProcessingStart hides whatever progress UI is showing before
        // the page is drawn.
        if (!isProcessingState) {
            setProcessing(false)
        }

        when (state) {
            is ShowWelcomePage -> {
                trackScreenShown("Splash")
                toggleAppBarVisibility(false)
                forwardStateAndRender(welcomeWellnessViewDelegate, state)
            }
            is WallyAuthViewState.ShowAuthPage -> {
                trackScreenShown("WM login")
                // The only page whose toolbar left button is VISIBLE; the other pages that show
                // the bar pass INVISIBLE.
                toggleAppBarVisibility(true, null, View.VISIBLE)
                forwardStateAndRender(walmartLoginViewDelegate, state)
            }
            is EvviNexAuthViewState -> when (state) {
                is ShowEvviNexLoginPage -> {
                    trackScreenShown("CZ login")
                    toggleAppBarVisibility(false)
                    forwardStateAndRender(evviNexLoginViewDelegate, state)
                }
                is ShowEvviNexProvidePasswordPage -> {
                    trackScreenShown("CZ verify")
                    toggleAppBarVisibility(
                        true,
                        context.getString(R.string.module_auth_appbar_title_evvinex_confirm_account),
                        View.INVISIBLE
                    )
                    forwardStateAndRender(evviNexProvidePasswordViewDelegate, state)
                }
                else -> Unit
            }
            is UserRegistrationViewState -> when (state) {
                is ShowMigrationSuccessPage -> {
                    // Runs after the success state was pushed at the top, so the stack ends up
                    // empty and a later back press returns false to the host.
                    viewStateStack.clear()
                    trackScreenShown("Success")
                    toggleAppBarVisibility(
                        true,
                        context.getString(R.string.module_auth_appbar_title_register_success),
                        View.INVISIBLE
                    )
                    forwardStateAndRender(userRegistrationViewDelegate, state)
                }
                else -> Unit
            }
            is AccountMigrationViewState -> when (state) {
                is ShowMigrateWithMatchingWalmartAccountPage -> {
                    trackScreenShown("Welcome 2")
                    toggleAppBarVisibility(
                        true,
                        context.getString(R.string.module_auth_appbar_title_migrate_welcome),
                        View.INVISIBLE
                    )
                    forwardStateAndRender(accountMigrationViewDelegate, state)
                }
                is ShowAskForWalmartAccountPage -> {
                    trackScreenShown("Welcome 3")
                    toggleAppBarVisibility(
                        true,
                        context.getString(R.string.module_auth_appbar_title_migrate_welcome),
                        View.INVISIBLE
                    )
                    forwardStateAndRender(accountMigrationViewDelegate, state)
                }
                is ShowAskToMigrateWithMatchingEvviNexAccountPage -> {
                    trackScreenShown("Welcome 4")
                    toggleAppBarVisibility(
                        true,
                        context.getString(R.string.module_auth_appbar_title_migrate_welcome),
                        View.INVISIBLE
                    )
                    forwardStateAndRender(accountMigrationViewDelegate, state)
                }
            }
            is RenderProcessingStart -> setProcessing(
                show = true,
                message = state.message,
                useDialog = state.useDialog
            )
            is RenderError -> showErrorSnackbar(state.errorMessage)
            is AuthFlowComplete -> {
                // Clears the history and detaches every view under rootView, so later back presses
                // fall through to the host.
                viewStateStack.clear()
                (rootView as ViewGroup).removeAllViews()
            }
            is RenderResolutionNeededDialog -> renderRetryDialog(state)
        }
    }

    /**
     * Returning false tells the caller the press was not consumed.
     */
    override fun onBackButtonPressed(): Boolean = popViewState(true)

    private fun popViewState(fromBackButton: Boolean): Boolean {
        // Resolves to the state to go back to, or null when there is none.
        val previousState = if (viewStateStack.isNotEmpty()) {

            // Check if the current state did actually show the webview, if we're coming from
            // hardware back button. If the current state is one that shows the webview but the
            // webview device history can go back, navigate back in the webview. Otherwise,
            // continue logic here to remove the state and go back one state in the view stack.
            if (viewStateStack.peek() is WallyAuthViewState.ShowAuthPage && fromBackButton) {
                // When the web page is on top and the press came from the back button, the web
                // view's own history is used first. In that case the stack is left unchanged and
                // the press is consumed.
                walmartLoginViewDelegate.run {
                    if (webViewClient?.let {
                            val canGoBack = it.canGoBack()
                            if (canGoBack) {
                                it.goBack()
                            }

                            canGoBack
                        } == true) {
                        return true
                    }
                }
            }

            // So at this point we know that the current state we're currently being shown does
            // not handle the webview or we are coming from an explicit 'go back' in the action bar.
            // Pop the current state off the stack and attempt to get a peek experience of the
            // last state. We need a peek experience because we don't want to navigate back to
            // the 'currently' shown state, but one before that.
            viewStateStack.pop()
            // Peek throws when the pop emptied the stack. runCatching turns that into null, so a
            // single-entry stack yields false and the host handles back.
            runCatching { (viewStateStack.peek() as ViewState) }.getOrNull()
        } else null

        // The previous state is not rendered here; listeners receive BackPressed with it and are
        // expected to render it again.
        return previousState?.let {
            pushEvent(BackPressed(it))
            true
        } ?: false
    }

    private fun trackScreenShown(screenName: String) {
        // Each page view is logged as a "Screen viewed" event, tagged with the page name and the
        // auth flow screen type.
        val builder = AnalyticsEvent.Builder()
        builder.mEvent.mTitle = "Screen viewed"
        AnalyticsProperty(builder).apply {
            customProperty("Screen name", screenName)
            customProperty("Screen type", "Authentication flow")
        }.trackEvent()
    }

    private fun renderRetryDialog(state: RenderResolutionNeededDialog) {
        ComponentAlertDialogBuilder(context).apply {
            // Without cancel the user must pick a button. Retry sends the resolution key and
            // success path; skip sends only the key.
            setCancelable(false)
            setTitle(state.title)
            setMessage(state.message)
            setPositiveButton(state.positiveBtnText) { _, _ ->
                pushEvent(
                    ResolutionDialogRetryRequested(state.resolutionKey, state.authSuccessPath)
                )
            }
            // The skip button is added only when a negative label is given.
            state.negativeBtnText?.let {
                setNegativeButton(it) { _, _ ->
                    pushEvent(ResolutionDialogSkipRequested(state.resolutionKey))
                }
            }
        }.show()
    }

    private fun showErrorSnackbar(message: CharSequence) =
        rootView.showErrorSnackbar(text = message.toString())

    private fun forwardStateAndRender(delegate: BaseViewDelegate, state: ViewState) {
        // The child renders its state before its root view is attached to the container.
        delegate.renderViewState(state)

        val container = root
        // The container holds only one page at a time.
        container.removeAllViews()

        (delegate.rootView.parent as? ViewGroup)?.removeView(delegate.rootView)
        container.addView(delegate.rootView)
    }

    private fun setProcessing(
        show: Boolean,
        message: String? = null,
        useDialog: Boolean = false
    ) {
        // The dialog branch runs for dialog requests, or for a hide while the dialog is showing.
        // show=true with useDialog=true shows the dialog and returns. A hide dismisses the dialog
        // and then falls through to hide the indicator as well.
        if (useDialog || (loadingDialog.isShowing && !show)) {
            if (show) {
                loadingDialog.setMessage(message)
                loadingDialog.show()
                return
            } else {
                loadingDialog.dismiss()
            }
        }

        // isShown is true only when the indicator and all its ancestors are visible, so an
        // indicator inside a hidden parent counts as not shown.
        if (show && progressIndicator.isShown || !show && !progressIndicator.isShown) {
            // No reason to show/hide if the state is the same as what we're currently showing
            return
        }

        if (show) {
            progressIndicator.apply { visibility = View.VISIBLE }
        } else {
            // hide() on its own may not set GONE right away, so the visibility is set explicitly
            // to collapse the indicator at once.
            progressIndicator.hide()
            progressIndicator.visibility = View.GONE
        }
    }

    private fun toggleAppBarVisibility(
        visible: Boolean,
        title: String? = null,
        visibility: Int = View.INVISIBLE
    ) {
        // Removing and then re-adding at index 0 keeps the toolbar as the first child. Removing a
        // view that is not a child has no effect, so the first call is harmless.
        appbarRoot.removeView(componentAppBar)

        if (visible) {
            appbarRoot.addView(componentAppBar, 0)
        }

        // The visibility argument applies only to the left button, not the bar. A null title
        // clears the toolbar text.
        componentAppBar.leftToolbarBtnRoot.visibility = visibility
        componentAppBar.run {
            setToolbarTitle(title ?: "")
        }
    }
}
