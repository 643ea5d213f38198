/*
 * Defines the welcome page of the onboarding flow. It has no pager bar and a toolbar with its own
 * title but neither back arrow nor action button. Swiping is locked and the bottom buttons are
 * hidden. Like the other pages, it is built through newInstance, and it answers every back press
 * with true.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.walmart.caredroid.R

open class OnboardingFlowWelcomeFragment : BaseOnboardingFlowPageFragment() {

    companion object {
        /**
         * Create instance
         * @param uri
         * @return instance
         */
        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowWelcomeFragment {
            val fragment = OnboardingFlowWelcomeFragment()
            BaseFragment.setupInstance(fragment, uri, false)
            return fragment
        }
    }

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        val config = super.getFlowPageUiConfig()
        // Unlike the other onboarding pages here, this one hides the pager bar.
        config.pagerBarVisible = false
        config.hideToolbar = false
        config.toolbarText = R.string.module_onboarding_flow_welcome_toolbar
        config.lockLeft = true
        config.lockRight = true
        config.hideBottomButtons = true
        config.toolbarBackVisible = false
        config.toolbarActionButtonVisible = false
        return config
    }

    override val analyticsPageName: String get() = "Selfcare picker"

    override fun getLayoutId(): Int = R.layout.fragment_module_onboarding_flow_welcome

    /**
     * Returns true with no other action, whatever the page state.
     */
    override fun onBackButtonPressed(): Boolean = true
}
