/*
 * The constructor fills the viewer fragment's toolbar field and unbind nulls it. Because the
 * target is dropped first, a second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

/**
 * Binds the toolbar of ShareWithViewerFragment from the inflated layout; binding fails if it is missing.
 */
public class ShareWithViewerFragment_ViewBinding implements Unbinder {
  public ShareWithViewerFragment target;

  @UiThread
  public ShareWithViewerFragment_ViewBinding(ShareWithViewerFragment target, View source) {
    this.target = target;

    // Looks the toolbar up by the contacts module's toolbar id rather than R.id.toolbar, so the
    // layout must carry that id on a Toolbar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_contacts_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareWithViewerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
