/*
 * Holds the fragment only between construction and unbind: the constructor assigns mToolbar from
 * the view with id toolbar, and unbind drops both that reference and its own target so the
 * fragment's views can be released.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

/**
 * This binds the toolbar of UploadViewerFragment from the inflated layout. If it is missing,
 * binding fails.
 */
public class UploadViewerFragment_ViewBinding implements Unbinder {
  public UploadViewerFragment target;

  @UiThread
  public UploadViewerFragment_ViewBinding(UploadViewerFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadViewerFragment target = this.target;
    // Calling unbind a second time throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
