/*
 * Defines an onboarding flow page that shows the pager bar and a toolbar with a fixed title.
 * Swiping in both directions, the bottom buttons and the toolbar back arrow are all turned off.
 * Callers build it through newInstance, which passes the URI to BaseFragment.setupInstance. The
 * layout it names must contain the title view that ButterKnife binds.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.widget.TextView

import butterknife.BindView

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.walmart.caredroid.R

open class OnboardingFlowTrackMedicationsScannedFragment : BaseOnboardingFlowPageFragment() {

    companion object {
        /**
         * Create instance
         * @param uri
         * @return instance
         */
        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowTrackMedicationsScannedFragment {
            val fragment = OnboardingFlowTrackMedicationsScannedFragment()
            BaseFragment.setupInstance(fragment, uri, false)
            return fragment
        }
    }

    /**
     * The title view
     */
    @BindView(R.id.module_onboarding_flow_track_medications_scanned_title)
    lateinit var mTitleView: TextView

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // Starts from the base config, so any field not set below keeps its inherited value.
        val config = super.getFlowPageUiConfig()
        config.pagerBarVisible = true
        config.lockLeft = true
        config.lockRight = true
        config.hideToolbar = false
        config.toolbarText = R.string.module_onboarding_flow_track_medications_scanned_toolbar_title
        config.toolbarBackVisible = false
        config.hideBottomButtons = true
        return config
    }

    /**
     * Fixed page name reported to analytics; the getter returns the same string on each read.
     */
    override val analyticsPageName: String get() = "Scan processing"

    override fun getLayoutId(): Int = R.layout.fragment_module_onboarding_flow_track_medications_scanned
}
