/*
 * Wires the two answer buttons of the track-medications page. On "Yes" the click is logged, and
 * the fragment's mScanActive flag then chooses whether to send the user to scanning or to typing
 * medications. Both routes go through the static scanMeds or typeMeds helpers, which receive the
 * module and flow callbacks. On "No" the click is logged and the flow navigates to the simple
 * add-meds page. Both listeners are debounced, and unbind detaches both and clears the stored
 * views and target.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class OnboardingFlowTrackMedicationsFragment_ViewBinding implements Unbinder {
	public OnboardingFlowTrackMedicationsFragment target;

	public View view7f0a0618;

	public View view7f0a0617;

	public OnboardingFlowTrackMedicationsFragment_ViewBinding(
			final OnboardingFlowTrackMedicationsFragment target, final View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_have_meds_bton,
				"method 'onHaveMedsClick'");
		view7f0a0618 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.mOnboardingFlowCallback.trackOnboardingScreenInteraction(target.getAnalyticsPageName(), "Yes");
				// mScanActive is read when the click happens, not when binding runs, so a change
				// to it after binding still decides the branch.
				if (target.mScanActive) {
					OnboardingFlowTrackMedicationsFragment.scanMeds(target.mModuleCallback,
							target.mOnboardingFlowCallback);
				} else {
					OnboardingFlowTrackMedicationsFragment.typeMeds(target.mModuleCallback,
							target.mOnboardingFlowCallback);
				}
			}
		});
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_dont_have_meds_bton,
				"method 'onDontHaveMedsClicked'");
		view7f0a0617 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.mOnboardingFlowCallback.trackOnboardingScreenInteraction(target.getAnalyticsPageName(), "No");
				target.mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_simple_add_meds);
			}
		});
	}

	@Override
	public void unbind() {
		OnboardingFlowTrackMedicationsFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		view7f0a0618.setOnClickListener(null);
		view7f0a0618 = null;
		view7f0a0617.setOnClickListener(null);
		view7f0a0617 = null;
	}
}
