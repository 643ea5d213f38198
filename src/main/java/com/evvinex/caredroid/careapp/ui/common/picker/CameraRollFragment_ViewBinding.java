/*
 * Attaches the grid view from the inflated layout to CameraRollFragment, and detaches it on
 * unbind.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;
import com.walmart.caredroid.R;

public class CameraRollFragment_ViewBinding implements Unbinder {
  public CameraRollFragment target;

  @UiThread
  public CameraRollFragment_ViewBinding(CameraRollFragment target, View source) {
    this.target = target;

    // Throws if the layout has no camera_roll_list_view or if that view is not an ExtRecyclerView.
    target.mCameraRollList = Utils.findRequiredViewAsType(source, R.id.camera_roll_list_view, "field 'mCameraRollList'", ExtRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraRollFragment target = this.target;
    // Unbinding works only once; a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraRollList = null;
  }
}
