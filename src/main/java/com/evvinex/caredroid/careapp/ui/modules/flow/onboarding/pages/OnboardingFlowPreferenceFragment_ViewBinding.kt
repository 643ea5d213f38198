/*
 * Binds OnboardingFlowPreferenceFragment's views. On construction it looks up buttonsList and the
 * explore button in the given view, and gives the button a debounced click handler. That handler
 * tracks "Explore", sets the campaign to onboarding_explore and exits the flow. unbind reverses
 * this and works only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.view.View

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.walmart.caredroid.R

class OnboardingFlowPreferenceFragment_ViewBinding(target: OnboardingFlowPreferenceFragment, view: View) : Unbinder {
    @JvmField
    var target: OnboardingFlowPreferenceFragment? = null

    @JvmField
    var view7f0a05fd: View? = null

    init {
        this.target = target
        // Fails when the view is missing or not a StaticListView, since the lookup is required.
        target.buttonsList = Utils.findRequiredViewAsType(view, R.id.module_onboarding_flow_preference_buttons, "field 'buttonsList'", StaticListView::class.java)
        val view2 = Utils.findRequiredView(view, R.id.module_onboarding_flow_preference_button_explore_this_app, "method 'onExploreThisApp'")
        // Kept so unbind can remove the click listener.
        view7f0a05fd = view2
        view2.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.mOnboardingFlowCallback.trackOnboardingScreenInteraction(target.analyticsPageName, "Explore")
                target.mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_explore")
                target.mOnboardingFlowCallback.exitFlow()
            }
        })
    }

    override fun unbind() {
        val target = this.target
        if (target == null) {
            throw IllegalStateException("Bindings already cleared.")
        }
        // Cleared first, so a second unbind call hits the IllegalStateException above.
        this.target = null

        target.buttonsList = null

        view7f0a05fd!!.setOnClickListener(null)
        view7f0a05fd = null
    }
}
