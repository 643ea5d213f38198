/*
 * Wires the medications screen's view fields to views found by id in the inflated layout, and lets
 * the fragment release them later. The constructor must run after the layout is inflated, and
 * unbind may run only once for each binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.ComponentFloatingActionButton;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

/**
 * Binds the medication list's views (its @BindView fields) to the inflated layout, and clears them
 * again when unbind is called.
 */
public class MedicationsFragment_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind sets it to null, which is how unbind detects a
     * second call.
     */
    public MedicationsFragment target;

    @UiThread
    public MedicationsFragment_ViewBinding(MedicationsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent from the layout or the view is not
        // of the given class; the quoted field name goes into that error message.
        target.mMedicationsList = Utils.findRequiredViewAsType(source, R.id.fragment_module_medications_list, "field 'mMedicationsList'", RecyclerView.class);
        target.mAdherenceProgressCard = Utils.findRequiredViewAsType(source, R.id.fragment_module_medication_adherence_progress_card, "field 'mAdherenceProgressCard'", FrameLayout.class);
        target.mMedicationScanStatusCard = Utils.findRequiredViewAsType(source, R.id.fragment_module_medication_medication_scan_status_card, "field 'mMedicationScanStatusCard'", FrameLayout.class);
        target.mFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.fragment_module_medications_fab, "field 'mFloatingActionButton'", ComponentFloatingActionButton.class);
        target.mNoContent = Utils.findRequiredViewAsType(source, R.id.fragment_module_medications_no_content, "field 'mNoContent'", ViewGroup.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_module_medications_swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    }

    @Override
    public void unbind() {
        MedicationsFragment target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding drops its reference to the fragment even
        // though the fragment's own fields are reset afterwards.
        this.target = null;

        target.mAdherenceProgressCard = null;
        target.mMedicationScanStatusCard = null;
        target.mFloatingActionButton = null;
        target.mNoContent = null;
        target.mSwipeRefreshLayout = null;
    }
}
