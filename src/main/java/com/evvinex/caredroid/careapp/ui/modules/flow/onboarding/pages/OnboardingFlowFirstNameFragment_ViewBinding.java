/*
 * Connects an OnboardingFlowFirstNameFragment to its inflated layout. The constructor looks up the
 * name field and the title by resource id and stores them on the fragment, then attaches a
 * debounced click listener to the continue view that calls onContinueClicked. unbind reverses all
 * of this and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.forms.ComponentFormFieldName;
import com.walmart.caredroid.R;

public class OnboardingFlowFirstNameFragment_ViewBinding implements Unbinder {
    public OnboardingFlowFirstNameFragment target;

    public View view7f0a05f9;

    public OnboardingFlowFirstNameFragment_ViewBinding(final OnboardingFlowFirstNameFragment target, View source) {
        this.target = target;

        View view;
        // A missing view, or one of another type, stops binding with an error that names the
        // quoted field.
        target.mNameEditLayout = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_first_name_edit_layout,
                "field 'mNameEditLayout'", ComponentFormFieldName.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_first_name_title,
                "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.module_onboarding_flow_first_name_continue,
                "method 'onContinueClicked'");
        // Kept so that unbind can detach the listener from this same view.
        view7f0a05f9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onContinueClicked();
            }
        });
    }

    @Override
    public void unbind() {
        OnboardingFlowFirstNameFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before anything else, so a second unbind fails at the check above
        // instead of running twice.
        this.target = null;

        target.mNameEditLayout = null;
        target.mTitle = null;

        view7f0a05f9.setOnClickListener(null);
        view7f0a05f9 = null;
    }
}
