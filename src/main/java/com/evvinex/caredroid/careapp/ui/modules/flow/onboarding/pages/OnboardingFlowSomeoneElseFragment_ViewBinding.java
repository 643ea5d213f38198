/*
 * Binds the someone-else onboarding fragment's mButtonLists field to the StaticListView with the
 * given id inside source. unbind clears that field and the stored target, and throws if it is
 * called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.walmart.caredroid.R;

public class OnboardingFlowSomeoneElseFragment_ViewBinding implements Unbinder {
	public OnboardingFlowSomeoneElseFragment target;

	public OnboardingFlowSomeoneElseFragment_ViewBinding(OnboardingFlowSomeoneElseFragment target, View source) {
		this.target = target;

		target.mButtonLists = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_someone_else_buttons,
				"field 'mButtonLists'", StaticListView.class);
	}

	@Override
	public void unbind() {
		OnboardingFlowSomeoneElseFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling target before the field makes any repeated unbind stop at the check above.
		this.target = null;

		target.mButtonLists = null;
	}
}
