/*
 * Looks up the fragment's list, toolbar and checkbox in the inflated view through
 * findRequiredView, which throws when an id is missing. It also routes list item clicks to
 * onLinkClicked with the clicked position, alongside the adapter's own text listener. unbind
 * reverses all of this, nulling the fields and removing the item listener, and it can run only
 * once.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class DebugCiuriFragment_ViewBinding implements Unbinder {
  public DebugCiuriFragment target;

  public View ciUriListView;

  public DebugCiuriFragment_ViewBinding(final DebugCiuriFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.debug_ciuri_list, "field 'mCiUriList' and method 'onCiurlClicked'");
    target.mCiUriList = Utils.castView(view, R.id.debug_ciuri_list, "field 'mCiUriList'", ListView.class);
    // The list view is kept so unbind can remove the item click listener later.
    ciUriListView = view;
    ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        // The list's id argument is ignored; only the position reaches the fragment.
        target.onLinkClicked(position);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_debug_ciuri_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mShowNotification = Utils.findRequiredViewAsType(source, R.id.debug_ciuri_notification, "field 'mShowNotification'", CheckBox.class);
  }

  @Override
  public void unbind() {
    DebugCiuriFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCiUriList = null;
    target.mToolbar = null;
    target.mShowNotification = null;

    ((AdapterView<?>)ciUriListView).setOnItemClickListener(null);
    ciUriListView = null;
  }
}
