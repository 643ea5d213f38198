/*
 * Binds a ContactsAdapter.ViewHolder to a contact row. The constructor finds the status view and
 * the called-by, full-name and synthetic text views in the row, and unbind clears them once,
 * throwing on a second call.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class ContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public ContactsAdapter.ViewHolder target;

  public ContactsAdapter$ViewHolder_ViewBinding(ContactsAdapter.ViewHolder target, View source) {
    this.target = target;

    // The status view is taken as a plain View with no type check, while the three text fields
    // must be TextView instances or the lookup throws.
    target.mContactStatus = Utils.findRequiredView(source, R.id.list_item_contact_status, "field 'mContactStatus'");
    target.mContactCalledBy = Utils.findRequiredViewAsType(source, R.id.list_item_contact_called_by, "field 'mContactCalledBy'", TextView.class);
    target.mContactFullName = Utils.findRequiredViewAsType(source, R.id.list_item_contact_full_name, "field 'mContactFullName'", TextView.class);
    target.mContactSynthetic = Utils.findRequiredViewAsType(source, R.id.list_item_contact_synthetic, "field 'mContactSynthetic'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactStatus = null;
    target.mContactCalledBy = null;
    target.mContactFullName = null;
    target.mContactSynthetic = null;
  }
}
