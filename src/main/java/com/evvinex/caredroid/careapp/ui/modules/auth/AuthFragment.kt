/*
 * Hosts the authentication module screen by pairing a view delegate, built over the inflated
 * layout, with a presenter kept by a ViewModelProvider, then reacting to what each of them emits.
 * Events from the delegate open links in a browser. States from the presenter either restart the
 * app into the main shell or close the module. Closing builds a "finish" module URI and forwards
 * it to the parent fragment, which must implement ModuleCallback. The presenter is created lazily
 * on its first access in onViewCreated, so it is bound only once a view exists.
 */
package com.evvinex.caredroid.careapp.ui.modules.auth

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.application
import android.content.Context
import android.content.SyncResult
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.transition.activityOrThrow
import androidx.transition.findClosestModuleCallback
import androidx.transition.findUri
import com.evvinex.caredroid.amalia.AmaliaModuleCallback
import com.evvinex.caredroid.amalia.AmaliaModuleUri
import com.evvinex.caredroid.analytics.AnalyticsEvent
import com.evvinex.caredroid.analytics.AnalyticsProperty
import com.evvinex.caredroid.auth.main.MainAuthPresenter
import com.evvinex.caredroid.auth.main.MainAuthViewDelegate
import com.evvinex.caredroid.auth.main.MainAuthViewEvent
import com.evvinex.caredroid.auth.main.MainAuthViewState
import com.evvinex.caredroid.auth.wallyauth.WallyAuthViewEvent
import com.evvinex.caredroid.auth.wallyauth.WalmartWebviewUrlHelper
import com.evvinex.caredroid.careapp.controller.LinksController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.api.AuthApiImpl
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.SettingsUtils
import com.evvinex.caredroid.service.api.InitialSyncApi
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.walmart.caredroid.R
import kotlin.LazyThreadSafetyMode

class AuthFragment : BaseFragment(), ModuleCallback {

    companion object {
        val TAG = AuthFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): AuthFragment { return AuthFragment().also { setupInstance(it, uri, false) } }
    }

    /**
     * This is resolved on the first forwarded action, not at attach time. It fails at that point
     * if the parent fragment is null or does not implement ModuleCallback.
     */
    private val moduleCallback by lazy { parentFragment as ModuleCallback }

    /**
     * This is assigned in onViewCreated. onAppBackgrounded and onAppForegrounded read it, so they
     * rely on a view having been created first.
     */
    lateinit var delegate: MainAuthViewDelegate

    /**
     * This posts on the main looper, so the delayed exit after a cancellation toast runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId() = R.layout.module_auth_parent

    val initialSyncApi = object : InitialSyncApi {

        @Throws(Exception::class)
        override fun start(context: Context, session: Session) {
            // start() runs the full sync inline on the caller's thread. If it throws, the
            // exception reaches the presenter and the time zone update below is skipped.
            val syncParameters = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH)
            SyncHelperMain(context, session, syncParameters, SyncResult()).start()
            SettingsUtils.updateTimeZone()
        }
    }

    /**
     * This builds a "finish" action addressed to everyone on "auth" and hands it to
     * onModuleActionAsked, which passes it to the parent fragment.
     */
    fun exit() {
        val finish = ModuleUri
                .performActionEdit("finish")
                .forEveryone()
                .on("auth")
                .build()
        onModuleActionAsked(finish)
    }

    private fun onMainAuthEvent(viewEvent: ViewEvent) {
        // DebugConfigurationRequested is deliberately ignored. Any event type not listed falls
        // through the when statement and does nothing.
        when (viewEvent) {
            is MainAuthViewEvent.PrivacyPolicyRequested -> IntentUtils.launchBrowserIntent(
                    context,
                    LinksController.getInstance().privacyPolicyLink
            )

            is MainAuthViewEvent.TermsOfServiceRequested -> IntentUtils.launchBrowserIntent(
                    context,
                    LinksController.getInstance().termsOfUseLink
            )

            is MainAuthViewEvent.DebugConfigurationRequested -> { /*Ignore*/
            }

            is WallyAuthViewEvent.ExternalUrlRequested -> { openWebsite(null) }
        }
    }

    private fun onStateSent(viewState: ViewState) {
        // Completion launches a restart intent for MainShellActivity. A cancellation with a
        // message shows a long toast and exits 2000 ms later, and only if ensureView() still
        // passes. A cancellation without a message exits at once.
        when (viewState) {
            is MainAuthViewState.AuthFlowComplete -> startActivity(
                    IntentUtils.createRestartAppIntent(context, MainShellActivity::class.java, true)
            )

            is MainAuthViewState.AuthFlowCancelled -> if (viewState.message != null) {
                Toast.makeText(requireContext(), viewState.message, Toast.LENGTH_LONG).show()
                handler.postDelayed({ if (ensureView()) { exit() } }, 2000)
            } else {
                exit()
            }

            else -> { /* Ignore */ }
        }
    }

    /**
     * Every module action, including the one built by exit, goes to the parent's callback.
     */
    override fun onModuleActionAsked(uri: Uri) = moduleCallback.onModuleActionAsked(uri)

    override fun onAppBackgrounded() {
        delegate.trackAppEvent("App backgrounded")
    }

    override fun onAppForegrounded() {
        delegate.trackAppEvent("App foregrounded")
    }

    // Reports an app visibility change from the authentication flow
    private fun MainAuthViewDelegate.trackAppEvent(title: String) {
        // This builds an analytics event titled with the given text, such as "App backgrounded",
        // and tags it with a "Screen type" of "Authentication flow" before tracking it.
        val builder = AnalyticsEvent.Builder()
        builder.mEvent.mTitle = title
        val property = AnalyticsProperty(builder)
        property.customProperty("Screen type", "Authentication flow")
        property.trackEvent()
    }

    /**
     * The factory below is keyed to this fragment. ViewModelProvider returns a stored presenter
     * when one exists and calls create only when none does. The lazy uses no locking.
     */
    private val presenter by lazy(LazyThreadSafetyMode.NONE) {

        val factory = object : AbstractSavedStateViewModelFactory(this, null) {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, savedStateHandle: SavedStateHandle): T {

                // The single-use token argument is read from the module URI and passed to the
                // presenter's constructor.
                val singleUseToken = ModuleUri.getStringArgument(uri, "cz_single_use_token")

                return MainAuthPresenter(
                        singleUseToken,
                        SessionController.getInstance(),
                        AccountServiceHelper.getAndroidSyncAdapterHelper(),
                        AuthApiImpl(this@AuthFragment.activityOrThrow().application!!.applicationContext),
                        initialSyncApi,
                        walmartWebviewUrlHelper
                ).also { presenter ->
                    if (presenter is AmaliaModuleUri) {
                        presenter.uri = this@AuthFragment.findUri()
                    }
                    // Passing the SavedStateHandle gives the presenter access to saved state when
                    // it is recreated.
                    presenter.initializePresenter(this@AuthFragment.application, savedStateHandle)
                } as T
            }
        }

        ViewModelProvider(this, factory).get(MainAuthPresenter::class.java)
    }

    /**
     * This is set during construction, before the presenter's lazy block can run. The same helper
     * goes to both the presenter and the delegate, so both see the production or non-production
     * webview choice taken from SettingsController.
     */
    val walmartWebviewUrlHelper = WalmartWebviewUrlHelper.obtain(
            SettingsController.getInstance().useProductionAuthWebview
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val httpUserAgent = HttpExecutor.getHttpUserAgent(requireActivity())

        delegate = MainAuthViewDelegate(
                viewLifecycleOwner,
                view,
                httpUserAgent,
                walmartWebviewUrlHelper
        ).also { delegate ->
            if (delegate is AmaliaModuleCallback) {
                // Module wiring is applied only when the delegate implements AmaliaModuleCallback.
                // It gives the delegate the nearest module callback and the URI found from this
                // fragment.
                delegate.moduleCallback = this.findClosestModuleCallback()
                delegate.uri = this.findUri()
            }

            backPressInterceptorsCache.add(delegate)
        }
        // Delegate events are routed to onMainAuthEvent before the presenter is bound to the
        // delegate.
        delegate.propagateEventsTo { viewEvent -> onMainAuthEvent(viewEvent) }

        presenter.bind(delegate)

        // Presenter states go to onStateSent, which may restart the app or close the module.
        presenter.propagateStatesTo { state -> onStateSent(state) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A null URL is passed through to IntentUtils unchanged.
     */
    fun openWebsite(url: String?) = IntentUtils.launchBrowserIntent(context, url)
}
