/*
 * Connects MoreViewFragment's three bound fields to views found in the given root view, and clears
 * them again on unbind. Finding each view fails at once if it is missing or has the wrong type. A
 * second unbind throws, because the target reference is cleared on the first one.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.walmart.caredroid.R;

public class MoreViewFragment_ViewBinding implements Unbinder {
  public MoreViewFragment target;

  @UiThread
  public MoreViewFragment_ViewBinding(MoreViewFragment target, View source) {
    this.target = target;

    // Throws if the ID is missing from the source view; the description string names the field in
    // that error.
    target.mAppToolbar = Utils.findRequiredViewAsType(source, R.id.module_health_toolbar, "field 'mAppToolbar'", AppToolbar.class);
    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_health_root, "field 'mScrollRoot'", NestedScrollView.class);
    target.mMoreContainer = Utils.findRequiredViewAsType(source, R.id.module_health_container, "field 'mMoreContainer'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MoreViewFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so this binding no longer holds the
    // fragment.
    this.target = null;

    target.mAppToolbar = null;
    target.mScrollRoot = null;
    target.mMoreContainer = null;
  }
}
