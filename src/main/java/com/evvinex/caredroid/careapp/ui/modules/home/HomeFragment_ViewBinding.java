/*
 * Binds HomeFragment's views from a root view. The constructor looks up the quick-return layout,
 * toolbar and logo by id, each one required and type-checked, and assigns them to the fragment.
 * unbind clears those fields and may run only once; a second call finds target null and throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.walmart.caredroid.R;

public class HomeFragment_ViewBinding implements Unbinder {
  public HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_home_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mAppToolbar = Utils.findRequiredViewAsType(source, R.id.fragment_module_home_apptoolbar, "field 'mAppToolbar'", AppToolbar.class);
    FrameLayout maskLayout = Utils.findRequiredViewAsType(source, R.id.module_home_mask_layout, "field 'mMaskLayout'", FrameLayout.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.module_home_apptoolbar_wellness_logo, "field 'mLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any later call hits the check above.
    this.target = null;

    target.mQuickReturnLayout = null;
    target.mAppToolbar = null;
    target.mLogo = null;
  }
}
