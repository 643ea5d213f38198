/*
 * Page offering two choices, manage medications or track health, shown as a list of cards.
 * onCreateView creates the adapter with this fragment as its click listener, builds the two items
 * and attaches them to buttonsList. Taps come back through onPreferenceClicked. It tracks the
 * choice, records it as a people property, sets the pharmacy UTM campaign and navigates to the
 * matching page. Both swipe directions are locked and the bottom buttons hidden, so moving forward
 * goes through these cards or the explore button wired in the binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView

import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceItem
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceListAdapter
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.walmart.caredroid.R

class OnboardingFlowPreferenceFragment : BaseOnboardingFlowPageFragment(),
        OnboardingPreferenceListAdapter.OnboardingPreferenceClickListener {

    /**
     * Kept as fields so onPreferenceClicked can match the tapped item against them; reading them
     * before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var trackMedsItem: OnboardingPreferenceItem
    lateinit var trackHealthItem: OnboardingPreferenceItem

    @BindView(R.id.module_onboarding_flow_preference_buttons)
    @JvmField
    var buttonsList: StaticListView? = null

    lateinit var adapter: OnboardingPreferenceListAdapter

    override val analyticsPageName: String
        get() = "Onboarding preference"

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().apply {
            hideBottomButtons = true
            hideToolbar = false
            toolbarActionButtonVisible = false
            toolbarText = R.string.module_onboarding_flow_getting_started_title
            // Locking both sides stops swiping past this page in either direction.
            lockLeft = true
            lockRight = true
        }
    }

    @Override
    override fun getLayoutId(): Int {
        return R.layout.fragment_module_onboarding_flow_preference
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Created in onCreateView, so a recreated view gets a fresh adapter and fresh items.
        adapter = OnboardingPreferenceListAdapter(requireContext(), this, false)

        trackMedsItem = OnboardingPreferenceItem(R.string.module_onboarding_flow_preference_button_manage_medications, R.string.module_onboarding_flow_preference_button_manage_medications_subhead, R.drawable.illustration_rounded_manage_meds)
        trackHealthItem = OnboardingPreferenceItem(R.string.module_onboarding_flow_preference_button_track_health, R.string.module_onboarding_flow_preference_button_track_health_subhead, R.drawable.illustration_rounded_trackers)
        adapter.setData(listOf(trackMedsItem, trackHealthItem))
        // buttonsList is bound by super.onCreateView; if it is still null here, the !! throws.
        buttonsList!!.setAdapter(adapter)

        return view
    }

    override fun onPreferenceClicked(preferenceItem: OnboardingPreferenceItem) {
        // Matches with ==, so only an item equal to one of the two stored items acts; any other
        // item is ignored.
        when (preferenceItem) {
            trackMedsItem -> {
                mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Medications")
                // Stores which path was chosen on the analytics user profile, alongside the
                // per-screen interaction event above.
                Analytics.getInstance().setPeopleProperty("Initial preference", "Medications")
                // The campaign set here differs per choice, tying later pharmacy traffic to the
                // path taken.
                mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_meds")
                mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications, true)
            }
            trackHealthItem -> {
                mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Tracking")
                Analytics.getInstance().setPeopleProperty("Initial preference", "Tracking")
                mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_trackers")
                mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_health, true)
            }
            else -> {
            }
        }
    }

    companion object {

        private val TAG = OnboardingFlowPreferenceFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(arguments: Uri): OnboardingFlowPreferenceFragment {
            val instance = OnboardingFlowPreferenceFragment()
            BaseFragment.setupInstance(instance, arguments, false)
            return instance
        }
    }
}
