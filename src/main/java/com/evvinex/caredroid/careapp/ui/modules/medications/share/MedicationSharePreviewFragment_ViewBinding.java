/*
 * Binds the share-preview fragment's WebView, swipe-refresh layout and toolbar from a source view
 * into its fields. Each lookup is required, so a missing id or wrong view type fails at bind time.
 * unbind nulls the three fields and may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class MedicationSharePreviewFragment_ViewBinding implements Unbinder {
  public MedicationSharePreviewFragment target;

  public MedicationSharePreviewFragment_ViewBinding(MedicationSharePreviewFragment target,
      View source) {
    this.target = target;

    target.mSharePreview = Utils.findRequiredViewAsType(source, R.id.module_medications_share_preview, "field 'mSharePreview'", WebView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_medications_share_preview_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medications_share_preview_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MedicationSharePreviewFragment target = this.target;
    // A repeated unbind throws instead of clearing an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSharePreview = null;
    target.mSwipeRefreshLayout = null;
    target.mToolbar = null;
  }
}
