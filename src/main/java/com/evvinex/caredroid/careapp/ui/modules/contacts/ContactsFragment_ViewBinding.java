/*
 * Binds the four view fields of a ContactsFragment from an inflated root, and clears them again
 * later. The constructor looks each view up by id with ButterKnife's findRequiredViewAsType, which
 * throws an error naming the field if the view is missing or has another type. unbind nulls the
 * same four fields and drops the target.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.walmart.caredroid.R;

public class ContactsFragment_ViewBinding implements Unbinder {
  public ContactsFragment target;

  @UiThread
  public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_contacts_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_contact_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mContactsList = Utils.findRequiredViewAsType(source, R.id.module_contact_list, "field 'mContactsList'", ListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_contact_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsFragment target = this.target;
    // A second unbind finds the target already null and throws, so the bindings can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mQuickReturnLayout = null;
    target.mContactsList = null;
    target.mSwipeRefreshLayout = null;
  }
}
