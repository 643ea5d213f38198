/*
 * Wires the continue button of the track-health selection page. A debounced click first reports a
 * "Next" interaction under the fragment's analytics page name, then asks the onboarding flow
 * callback to exit the flow. No fragment fields are bound here. unbind only removes the listener
 * and clears the stored view and target, and throws if called twice.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class OnboardingFlowTrackHealthSelectionFragment_ViewBinding implements Unbinder {
	public OnboardingFlowTrackHealthSelectionFragment target;

	public View view7f0a0613;

	public OnboardingFlowTrackHealthSelectionFragment_ViewBinding(
			final OnboardingFlowTrackHealthSelectionFragment target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_health_selection_continue_button,
				"method 'onContinueClicked'");
		view7f0a0613 = view;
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
		OnboardingFlowTrackHealthSelectionFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		view7f0a0613.setOnClickListener(null);
		view7f0a0613 = null;
	}
}
