/*
 * Shows an onboarding page with five options for whom the screen owner cares for: parent, child,
 * spouse or partner, pet and other. onCreateView builds the five items, keeps each in a field and
 * hands them to a list adapter with this fragment as click listener. When an item is clicked,
 * onPreferenceClicked finds which field it is by reference, reports that label to analytics and
 * then calls selectCareForSomeoneElse. Every option leads to that same call, and only the
 * analytics label differs. The page config hides the next button and locks forward swiping, so
 * picking an option is the only way on.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceItem
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceListAdapter
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.walmart.caredroid.R

/**
 * Second sub-fragment asking to the screen owner who she's caring.
 */
class OnboardingFlowSomeoneElseFragment : BaseOnboardingFlowPageFragment(),
    OnboardingPreferenceListAdapter.OnboardingPreferenceClickListener {

    /**
     * Declared lateinit, so reading it before it is bound throws; it is only used in onCreateView
     * after the super call has built the root view.
     */
    @BindView(R.id.fragment_module_onboarding_flow_selfcare_choices_list)
    lateinit var mButtonLists: StaticListView
    /**
     * These stay null until onCreateView runs, so a click handled before then matches no branch
     * and does nothing.
     */
    var mItemChild: OnboardingPreferenceItem? = null
    var mItemOther: OnboardingPreferenceItem? = null
    var mItemParent: OnboardingPreferenceItem? = null
    var mItemPet: OnboardingPreferenceItem? = null
    var mItemSpousePartner: OnboardingPreferenceItem? = null

    /**
     * Also sent as the first argument of every interaction tracked from this page.
     */
    override val analyticsPageName: String get() = "Beloved picker"

    /**
     * Going back stays possible, but lockRight and the hidden next button keep the user from
     * skipping ahead without choosing.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        val config = super.getFlowPageUiConfig()
        config.pagerBarVisible = false
        config.prevButtonEnabled = true
        config.nextButtonVisible = false
        config.hideBottomButtons = true
        config.lockLeft = false
        config.lockRight = true
        config.hideToolbar = false
        config.toolbarActionButtonVisible = false
        config.toolbarText = R.string.module_onboarding_flow_getting_started_title
        return config
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_onboarding_flow_selfcare

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // The adapter calls back onPreferenceClicked on this fragment for each tapped item.
        val adapter = OnboardingPreferenceListAdapter(requireContext(), this, true)
        // Creates items
        mItemParent = OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_parent, 0,
                R.drawable.illustration_onboarding_care_for_parent)
        mItemChild = OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_child, 0,
                R.drawable.illustration_onboarding_care_for_child)
        mItemSpousePartner = OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_spouse_partner, 0,
                R.drawable.illustration_onboarding_care_for_spouse)
        mItemPet = OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_pet, 0,
                R.drawable.illustration_onboarding_care_for_pets)
        mItemOther = OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_other, 0,
                R.drawable.illustration_onboarding_care_for_other)
        // Set adapter to lists
        val items = arrayOf(mItemParent!!, mItemChild!!, mItemSpousePartner!!, mItemPet!!, mItemOther!!)
        // The array order is the order in which the options are listed.
        adapter.setData(listOf(*items))
        // Keep track of the largest sub image count so that texts stay aligned
        if (adapter.alignTextWhenSubImage) {
            for (item in items) {
                if (item.subImages.size > 0 && adapter.alignTextWhenSubImage) {
                    adapter.maxSubImageItemCount = Math.max(adapter.maxSubImageItemCount, item.subImages.size)
                }
            }
        }
        // Attached last, so the list first renders with its data and alignment count already set.
        mButtonLists.setAdapter(adapter)
        return rootView
    }

    override fun onPreferenceClicked(item: OnboardingPreferenceItem) {
        // Identity (===) is used, so only the exact instances created in onCreateView match; an
        // equal but different item falls through every branch silently.
        if (item === this.mItemParent) {
            // The interaction is tracked before the flow moves on.
            this.mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Parent")
            this.mOnboardingFlowCallback.selectCareForSomeoneElse()
        } else if (item === this.mItemChild) {
            this.mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Child")
            this.mOnboardingFlowCallback.selectCareForSomeoneElse()
        } else if (item === this.mItemSpousePartner) {
            this.mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Spouse")
            this.mOnboardingFlowCallback.selectCareForSomeoneElse()
        } else if (item === this.mItemPet) {
            this.mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Pet")
            this.mOnboardingFlowCallback.selectCareForSomeoneElse()
        } else if (item === this.mItemOther) {
            this.mOnboardingFlowCallback.trackOnboardingScreenInteraction(analyticsPageName, "Other")
            this.mOnboardingFlowCallback.selectCareForSomeoneElse()
        }
    }

    companion object {

        /**
         * Builds the page through BaseFragment.setupInstance with the launch URI and false as its
         * flag.
         */
        @JvmStatic
        fun newInstance(launchIntentData: Uri): OnboardingFlowSomeoneElseFragment {
            val fragment = OnboardingFlowSomeoneElseFragment()
            BaseFragment.setupInstance(fragment, launchIntentData, false)
            return fragment
        }
    }
}
