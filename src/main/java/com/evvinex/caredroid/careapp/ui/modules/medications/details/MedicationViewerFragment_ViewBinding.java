/*
 * Binds MedicationViewerFragment's toolbar and bottom banner from the inflated view. It also fills
 * the fragment's two tab titles from string resources through that view's context. A missing or
 * mistyped view makes the required lookups throw. unbind clears only the two views, leaving the
 * title strings in place, and throws if called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class MedicationViewerFragment_ViewBinding implements Unbinder {
  public MedicationViewerFragment target;

  @UiThread
  public MedicationViewerFragment_ViewBinding(MedicationViewerFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBottomBanner = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_bottom_banner, "field 'mBottomBanner'", FrameLayout.class);

    // Titles are read through the bound view's context, so they follow that context's current
    // locale configuration.
    Context context = source.getContext();
    Resources res = context.getResources();

    target.mTabDetailsTitle = res.getString(R.string.module_medication_tab_title_med_info);
    target.mTabRefillInfoTitle = res.getString(R.string.module_medication_tab_title_refill_info);
  }

  @CallSuper
  @Override
  public void unbind() {
    MedicationViewerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mBottomBanner = null;
  }
}
