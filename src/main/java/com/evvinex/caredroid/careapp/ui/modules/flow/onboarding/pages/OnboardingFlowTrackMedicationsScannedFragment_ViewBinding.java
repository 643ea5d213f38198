/*
 * Binds the page shown after medications were scanned. It fills mTitleView, requires the progress
 * view to exist, and wires two debounced calls to action. "Add med" is logged, then scanning
 * starts again through OnboardingFlowTrackMedicationsFragment.scanMeds. "Next" is logged, then the
 * flow exits. unbind detaches both listeners, clears their stored views and the target, and throws
 * on a second call.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar;
import com.walmart.caredroid.R;

public class OnboardingFlowTrackMedicationsScannedFragment_ViewBinding implements Unbinder {
	public OnboardingFlowTrackMedicationsScannedFragment target;

	public View view7f0a061a;

	public View view7f0a061b;

	public OnboardingFlowTrackMedicationsScannedFragment_ViewBinding(
			final OnboardingFlowTrackMedicationsScannedFragment target, View source) {
		this.target = target;

		View view;
		target.mTitleView = Utils.findRequiredViewAsType(source,
				R.id.module_onboarding_flow_track_medications_scanned_title, "field 'mTitleView'", TextView.class);
		// Only checks that the progress view is present; it is not assigned
		Utils.findRequiredViewAsType(source,
				R.id.module_onboarding_flow_track_medications_scanned_progress, "field 'mProgressView'",
				MaterialProgressBar.class);
		// This button uses the same static helper as the "Yes" path on the track-medications page,
		// so both pages start scanning with the same module and flow callbacks.
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_scanned_cta_add_meds,
				"method 'onCtaAddMedsClickAsked'");
		view7f0a061a = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.mOnboardingFlowCallback.trackOnboardingScreenInteraction(target.getAnalyticsPageName(),
						"Add med");
				OnboardingFlowTrackMedicationsFragment.scanMeds(target.mModuleCallback,
						target.mOnboardingFlowCallback);
			}
		});
		view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_medications_scanned_cta_explore_app,
				"method 'onCtaExploreAppClickAsked'");
		view7f0a061b = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				// The "Next" label and the exitFlow call are the same as on the track-health
				// selection page, so both of these exits report the same action name.
				target.mOnboardingFlowCallback.trackOnboardingScreenInteraction(target.getAnalyticsPageName(), "Next");
				target.mOnboardingFlowCallback.exitFlow();
			}
		});
	}

	@Override
	public void unbind() {
		OnboardingFlowTrackMedicationsScannedFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		view7f0a061a.setOnClickListener(null);
		view7f0a061a = null;
		view7f0a061b.setOnClickListener(null);
		view7f0a061b = null;
	}
}
