/*
 * Connects a TrackerViewerFragment to its toolbar, add button and sample list once the layout is
 * inflated, and clears those fields again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.ComponentFloatingActionButton;
import com.walmart.caredroid.R;

public class TrackerViewerFragment_ViewBinding implements Unbinder {

    public TrackerViewerFragment_ViewBinding(final TrackerViewerFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, and the message
        // names the field.
        target.mToolbar =  Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_toolbar, "field \'mToolbar\'", Toolbar.class);
        target.mAddButton =  Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_add_button, "field \'mAddButton\'", ComponentFloatingActionButton.class);
        target.mListView =  Utils.findRequiredViewAsType(source, R.id.module_tracking_viewer_list, "field \'mListView\'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        TrackerViewerFragment target = this.target;
        // Unbinding twice throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mAddButton = null;
        target.mListView = null;

    }

    /**
     * Null after unbind.
     */
    public TrackerViewerFragment target;
}
