/*
 * Defines an onboarding flow page with the pager bar and a titled toolbar. It is locked against
 * swiping both ways and shows no bottom buttons. It is built through newInstance, which passes the
 * URI to BaseFragment.setupInstance.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.walmart.caredroid.R

open class OnboardingFlowTrackMedicationsTypedFragment : BaseOnboardingFlowPageFragment() {

    companion object {
        /**
         * Create instance
         * @param uri
         * @return instance
         */
        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowTrackMedicationsTypedFragment {
            val fragment = OnboardingFlowTrackMedicationsTypedFragment()
            BaseFragment.setupInstance(fragment, uri, false)
            return fragment
        }
    }

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        val config = super.getFlowPageUiConfig()
        config.pagerBarVisible = true
        config.lockLeft = true
        config.lockRight = true
        config.hideBottomButtons = true
        config.hideToolbar = false
        config.toolbarText = R.string.module_onboarding_flow_track_medications_typed_toolbar_title
        // toolbarBackVisible is not set here, so it keeps the base config's value; the scanned
        // page turns it off.
        return config
    }

    /**
     * Fixed page name reported to analytics.
     */
    override val analyticsPageName: String get() = "Medication typed"

    override fun getLayoutId(): Int = R.layout.fragment_module_onboarding_flow_track_medications_typed
}
