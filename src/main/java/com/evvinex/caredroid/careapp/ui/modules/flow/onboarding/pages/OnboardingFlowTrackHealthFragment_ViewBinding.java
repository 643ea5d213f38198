/*
 * Binds the track-health onboarding fragment's mTrackersList to the ListView found by id in
 * source. unbind drops that reference and the stored target, so the fragment stops holding the
 * view, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class OnboardingFlowTrackHealthFragment_ViewBinding implements Unbinder {
	public OnboardingFlowTrackHealthFragment target;

	public OnboardingFlowTrackHealthFragment_ViewBinding(OnboardingFlowTrackHealthFragment target, View source) {
		this.target = target;

		target.mTrackersList = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_health_list,
				"field 'mTrackersList'", ListView.class);
	}

	@Override
	public void unbind() {
		OnboardingFlowTrackHealthFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTrackersList = null;
	}
}
