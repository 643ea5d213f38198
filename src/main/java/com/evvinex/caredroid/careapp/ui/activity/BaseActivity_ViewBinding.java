/*
 * Binds layout views and a color resource into a BaseActivity's fields when constructed, and nulls
 * the view fields again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class BaseActivity_ViewBinding implements Unbinder {
  public BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // The coordinator is looked up as optional, so a layout without it leaves the field null
    // rather than failing.
    target.mCoordinatorLayout = Utils.findOptionalViewAsType(source, R.id.content_coordinator_root, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mContentView = Utils.castView(source.findViewById(R.id.content_host_view), R.id.content_host_view, "field 'mContentView'", FrameLayout.class);
    target.mContentDetails = Utils.castView(source.findViewById(R.id.content_host_details), R.id.content_host_details, "field 'mContentDetails'", FrameLayout.class);
    target.mBottomSheetContainer = Utils.castView(source.findViewById(R.id.content_bottom_sheet_container), R.id.content_bottom_sheet_container, "field 'mBottomSheetContainer'", ViewGroup.class);
    // The divider is stored as a plain View with no cast or type check.
    target.mContentDivider = source.findViewById(R.id.content_divider);
    Context context = source.getContext();
    // The color is resolved once at bind time through ContextCompat and stored as an int.
    target.mMaxDimColor = ContextCompat.getColor(context, R.color.background_strong_dim);
    context.getColor(R.color.toolbar_background);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // Unbinding works only once; a second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields are reset, so a reentrant unbind hits the guard above.
    this.target = null;

    // mMaxDimColor is a primitive int and is not reset here.
    target.mCoordinatorLayout = null;
    target.mContentView = null;
    target.mContentDetails = null;
    target.mBottomSheetContainer = null;
    target.mContentDivider = null;
  }
}
