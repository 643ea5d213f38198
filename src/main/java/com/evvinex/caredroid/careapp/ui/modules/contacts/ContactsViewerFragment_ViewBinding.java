/*
 * Fills the fragment's mToolbar on construction and clears it on unbind. The target reference is
 * kept only so that unbind can reach the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

/**
 * This binds the toolbar of ContactsViewerFragment from the inflated layout. If it is missing,
 * binding fails.
 */
public class ContactsViewerFragment_ViewBinding implements Unbinder {
  public ContactsViewerFragment target;

  @UiThread
  public ContactsViewerFragment_ViewBinding(ContactsViewerFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_contacts_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsViewerFragment target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field stops the fragment from holding the toolbar view.
    target.mToolbar = null;
  }
}
