/*
 * Attaches NoEvviNexFragment's views and writes its three click actions in place. The add action
 * sends an onboarding CI URI action to everyone, the refresh button starts a full sync, and the
 * settings button sends a settings edit action to everyone on "settings". The add and settings
 * actions go through the fragment's mCallback. The handlers read target.mCallback at click time,
 * so they see the callback that onCreate chose, even though binding may run first.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.controller.OnboardingController;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowResolver;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.walmart.caredroid.R;

/**
 * Binds NoEvviNexFragment's views; click handling lives inline here rather than in fragment
 * methods.
 */
public class NoEvviNexFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second call throws.
     */
    public NoEvviNexFragment target;

    public View view7f0a05de;
    public View view7f0a01a7;
    public View view7f0a01a9;

    public NoEvviNexFragment_ViewBinding(final NoEvviNexFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.module_no_evvinex_add_action, "field 'mActionAddView' and method 'addEvviNexClicked'");
        target.mActionAddView = Utils.castView(view, R.id.module_no_evvinex_add_action, "field 'mActionAddView'", TextView.class);
        view7f0a05de = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                OnboardingController.getInstance();
                // The onboarding CI URI is generated again on every click and addressed to
                // everyone.
                target.mCallback.onModuleActionAsked(
                        ModuleUri.performActionCiUri(OnboardingFlowResolver.generateOnboardingCiUri().toString())
                                .forEveryone()
                                .build()
                );
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_module_no_evvinex_banner_refresh_bton, "field 'mRefreshBton' and method 'onRefreshBtonClickAsked'");
        target.mRefreshBton = Utils.castView(view, R.id.fragment_module_no_evvinex_banner_refresh_bton, "field 'mRefreshBton'", ImageView.class);
        view7f0a01a7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Only starts the sync. The icon's spin follows the SyncEvents that the fragment
                // receives.
                UiUtils.fullSync(target.getActivity());
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_module_no_evvinex_banner_settings_bton, "method 'onSettingsBtonClickAsked'");
        view7f0a01a9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Read at click time rather than captured at bind time, so it picks up the
                // callback assigned in onCreate.
                ModuleCallback callback = target.mCallback;
                // Unlike EvviNexFragment's settings action, this one has no person, no animation
                // options and no edit-close-cancelled wrapper.
                callback.onModuleActionAsked(
                        ModuleUri.performActionEdit(new SettingsParameters(SettingsParameters.ViewType.MAIN).toActionParameters())
                                .forEveryone()
                                .on("settings")
                                .build()
                );
            }
        });
    }

    @Override
    public void unbind() {
        NoEvviNexFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind fail fast.
        this.target = null;

        target.mRefreshBton = null;

        // Removes each listener before dropping the view reference.
        view7f0a05de.setOnClickListener(null);
        view7f0a05de = null;
        view7f0a01a7.setOnClickListener(null);
        view7f0a01a7 = null;
        view7f0a01a9.setOnClickListener(null);
        view7f0a01a9 = null;
    }
}
