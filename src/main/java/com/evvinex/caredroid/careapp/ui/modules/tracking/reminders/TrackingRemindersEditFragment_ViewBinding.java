/*
 * Sets the fragment's mToolbar to the Toolbar with id ui_common_toolbar found in source when
 * constructed, and nulls it in unbind; findRequiredViewAsType throws if that view is absent or of
 * another type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

/**
 * Binds the reminders edit wrapper's toolbar.
 */
public class TrackingRemindersEditFragment_ViewBinding implements Unbinder {

    public TrackingRemindersEditFragment target;

    public TrackingRemindersEditFragment_ViewBinding(TrackingRemindersEditFragment target, View source) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.ui_common_toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        TrackingRemindersEditFragment target = this.target;
        // A second unbind throws, so each binding can be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mToolbar = null;
    }
}
