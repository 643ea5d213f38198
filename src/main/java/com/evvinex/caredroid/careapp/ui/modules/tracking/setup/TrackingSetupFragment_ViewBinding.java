/*
 * Binds TrackingSetupFragment's list and its OK and cancel buttons. Cancel just exits. OK stores
 * each type's show/hide choice in the person's hidden set, then saves the dragged order as a
 * TrackerOrdering serialized with Gson, notifies listeners of the change, and exits.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.pods.dslv.DragSortListView;
import com.walmart.caredroid.R;

import java.util.ArrayList;
import java.util.Set;

public class TrackingSetupFragment_ViewBinding implements Unbinder {

    public TrackingSetupFragment target;

    public View okButtonView;
    public View cancelButtonView;

    public TrackingSetupFragment_ViewBinding(final TrackingSetupFragment target, View source) {
        this.target = target;
        // Assigning views.
        target.mTrackersList = Utils.findRequiredViewAsType(source, R.id.module_tracking_setup_list, "field 'mTrackersList'", DragSortListView.class);
        this.okButtonView = Utils.findRequiredView(source, R.id.module_tracking_setup_button_ok, "method 'onSetupButtonOkClickAsked'");
        this.okButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                TrackingSetupFragment fragment = target;
                // Setting view states.
                for (String type : fragment.mTypes) {
                    // The hidden set is fetched, changed and stored again for each type, so each
                    // write carries the earlier ones forward.
                    Set<String> hiddenModules = fragment.mSettings.getHiddenModules(fragment.mPersonId);
                    if (fragment.mAdapter.mShown.get(type)) {
                        hiddenModules.remove(type);
                    } else {
                        hiddenModules.add(type);
                    }
                    fragment.mSettings.setHiddenModules(hiddenModules, fragment.mPersonId);
                }
                // Setting tracker view position.
                TrackingLocalSettings.TrackerOrdering ordering = new TrackingLocalSettings.TrackerOrdering();
                int position = 0;
                // For each tracker by their positions
                ArrayList<Integer> positions = fragment.mAdapter.getPositions();
                for (int index : positions) {
                    ordering.put(position, fragment.mTypes.get(index));
                    position++;
                }
                // Saving ordering.
                fragment.mSettings.putString("ordering." + fragment.mPersonId, GsonFactory.getCacheFactory().toJson(ordering));
                // The change is announced with the bare "ordering." prefix, without the person id.
                fragment.mSettings.notifyChanges("ordering.");
                fragment.exitAsked();
            }
        });
        this.cancelButtonView = Utils.findRequiredView(source, R.id.module_tracking_setup_button_cancel, "method 'onSetupButtonCancelClickAsked'");
        this.cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.exitAsked();
            }
        });
    }

    @Override
    public void unbind() {
        TrackingSetupFragment target = this.target;
        // A second unbind throws rather than clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // view bindings.
        target.mTrackersList = null;
        // listener.
        this.okButtonView.setOnClickListener(null);
        this.okButtonView = null;
        this.cancelButtonView.setOnClickListener(null);
        this.cancelButtonView = null;
    }
}
