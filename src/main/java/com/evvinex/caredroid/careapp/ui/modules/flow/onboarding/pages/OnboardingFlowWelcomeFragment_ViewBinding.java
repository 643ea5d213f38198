/*
 * Wires the welcome page's two choices: self care and someone else. Each debounced click logs
 * under the fixed page name "Selfcare picker" rather than the fragment's analytics name. It then
 * passes a care-for type to the onboarding flow callback: 0 for the self-care button and 1 for the
 * someone-else button. unbind detaches both listeners and clears the stored views and target, and
 * throws if the bindings were already cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class OnboardingFlowWelcomeFragment_ViewBinding implements Unbinder {
	public OnboardingFlowWelcomeFragment target;

	public View view7f0a0628;

	public View view7f0a0629;

	public OnboardingFlowWelcomeFragment_ViewBinding(final OnboardingFlowWelcomeFragment target,
			View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_welcome_v2_selfcare,
				"method 'onSelfCareClicked'");
		view7f0a0628 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.mOnboardingFlowCallback.trackOnboardingScreenInteraction("Selfcare picker", "My own");
				// Apart from the logged label, this 0 and the 1 below are the only difference in
				// what the two clicks ask of the flow.
				target.mOnboardingFlowCallback.selectCareForType(0);
			}
		});
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_welcome_v2_someone_else,
				"method 'onSomeoneElseClicked'");
		view7f0a0629 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.mOnboardingFlowCallback
						.trackOnboardingScreenInteraction("Selfcare picker", "Someone else");
				target.mOnboardingFlowCallback.selectCareForType(1);
			}
		});
	}

	@Override
	public void unbind() {
		OnboardingFlowWelcomeFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;


		view7f0a0628.setOnClickListener(null);
		view7f0a0628 = null;
		view7f0a0629.setOnClickListener(null);
		view7f0a0629 = null;
	}
}
