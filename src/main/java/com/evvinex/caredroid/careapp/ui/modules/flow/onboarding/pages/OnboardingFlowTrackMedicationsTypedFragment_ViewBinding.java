/*
 * Wires the two calls to action on the page shown after medications were typed in. "Add med" is
 * logged, and OnboardingFlowTrackMedicationsFragment.typeMeds then starts typing medications again
 * with the module and flow callbacks. "Next" is logged and exits the flow. The listeners are
 * debounced; unbind detaches both and drops the views and target, and throws if called more than
 * once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class OnboardingFlowTrackMedicationsTypedFragment_ViewBinding implements Unbinder {
	public OnboardingFlowTrackMedicationsTypedFragment target;

	public View view7f0a0621;

	public View view7f0a0622;

	public OnboardingFlowTrackMedicationsTypedFragment_ViewBinding(
			final OnboardingFlowTrackMedicationsTypedFragment target, View source) {
		this.target = target;

		View view;
		// Same as the scanned page's add button, except that this one calls typeMeds where that
		// page calls scanMeds.
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_typed_cta_add_meds,
				"method 'onCtaAddMedsClickAsked'");
		view7f0a0621 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.mOnboardingFlowCallback.trackOnboardingScreenInteraction(target.getAnalyticsPageName(),
						"Add med");
				OnboardingFlowTrackMedicationsFragment.typeMeds(target.mModuleCallback,
						target.mOnboardingFlowCallback);
			}
		});
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_typed_cta_explore_app,
				"method 'onCtaExploreAppClickAsked'");
		view7f0a0622 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.mOnboardingFlowCallback.trackOnboardingScreenInteraction(target.getAnalyticsPageName(), "Next");
				target.mOnboardingFlowCallback.exitFlow();
			}
		});
	}

	@Override
	public void unbind() {
		OnboardingFlowTrackMedicationsTypedFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		view7f0a0621.setOnClickListener(null);
		view7f0a0621 = null;
		view7f0a0622.setOnClickListener(null);
		view7f0a0622 = null;
	}
}
