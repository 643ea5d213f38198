/*
 * Binds four views of the tracking edit layout onto a TrackingEditFragment and clears them again
 * on unbind. Every lookup is required, so a layout lacking any of the ids fails at construction.
 * unbind works only once: it nulls target, and a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class TrackingEditFragment_ViewBinding implements Unbinder {
  public TrackingEditFragment target;

  @UiThread
  public TrackingEditFragment_ViewBinding(TrackingEditFragment target, View source) {
    this.target = target;

    target.mTrackersRoot = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_root, "field 'mTrackersRoot'", ViewGroup.class);
    target.mTrackersTop = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_top, "field 'mTrackersTop'", ViewGroup.class);
    target.mTrackersBottom = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_bottom, "field 'mTrackersBottom'", ViewGroup.class);
    target.mDivider = Utils.findRequiredView(source, R.id.module_tracking_edit_trackers_divider, "field 'mDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackingEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment holds no view references after unbind.
    target.mTrackersRoot = null;
    target.mTrackersTop = null;
    target.mTrackersBottom = null;
    target.mDivider = null;
  }
}
