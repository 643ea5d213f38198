/*
 * Base class for onboarding flow pages. It builds one default UI config on first request, with the
 * toolbar hidden and the pager bar shown. Subclasses call super and adjust that same object. On
 * attach it finds the hosting onboarding callback, falling back to FALLBACK so pages never
 * null-check it. The back button becomes a previous-page request.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowCallback

abstract class BaseOnboardingFlowPageFragment : BaseFlowPageFragment() {

    /**
     * Cached between calls, so each subclass override of getFlowPageUiConfig changes the same
     * instance every time.
     */
    @JvmField
    var mFlowPageUiConfig: FlowPageUiConfig? = null
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    @JvmField
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Holds FALLBACK until onAttach runs, so calls made before attach still have a target.
     */
    @JvmField
    var mOnboardingFlowCallback: OnboardingFlowCallback = OnboardingFlowCallback.FALLBACK

    /**
     * Label each page passes with its screen-interaction tracking.
     */
    abstract val analyticsPageName: String

    /**
     * Asked by the flow before it saves: a page writes its entries into the person's contact,
     * dossier and settings. Pages with nothing to save keep this default.
     */
    open fun onSaveAsked(contact: Contact, dossier: Dossier, settings: Settings) {}

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        if (mFlowPageUiConfig == null) {
            mFlowPageUiConfig = FlowPageUiConfig().apply {
                hideToolbar = true
                pagerBarVisible = true
            }
        }
        return mFlowPageUiConfig!!
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Walk up the parent fragments to find the hosting onboarding flow
        var parent = parentFragment
        var callback: OnboardingFlowCallback? = null
        // Stops at the nearest ancestor that implements the callback; for a page in a pager inside
        // the flow fragment, the pager is checked before the flow.
        while (parent != null && callback == null) {
            if (parent is OnboardingFlowCallback) {
                callback = parent
            }
            parent = parent.parentFragment
        }

        // Reassigned on every attach, so re-attaching under a different host picks up the new
        // callback or FALLBACK.
        mOnboardingFlowCallback = callback ?: OnboardingFlowCallback.FALLBACK
    }

    /**
     * Returns true to consume the press; where it goes depends on onPreviousPageAsked, which
     * subclasses may override.
     */
    override fun onBackButtonPressed(): Boolean {
        onPreviousPageAsked()
        return true
    }
}
