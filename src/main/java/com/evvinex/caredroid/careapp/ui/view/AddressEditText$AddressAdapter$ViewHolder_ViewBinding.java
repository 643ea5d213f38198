/*
 * Assigns the two text views of an address suggestion row onto its ViewHolder, and on unbind
 * detaches the holder so that a second unbind fails.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class AddressEditText$AddressAdapter$ViewHolder_ViewBinding implements Unbinder {
  public AddressEditText.AddressAdapter.ViewHolder target;

  public AddressEditText$AddressAdapter$ViewHolder_ViewBinding(AddressEditText.AddressAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or is not a TextView, and puts the
    // quoted field description in the message.
    target.mPrimaryTextView = Utils.findRequiredViewAsType(source, R.id.result_text, "field 'mPrimaryTextView'", TextView.class);
    target.mSecondaryTextView = Utils.findRequiredViewAsType(source, R.id.result_text_secondary, "field 'mSecondaryTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AddressEditText.AddressAdapter.ViewHolder target = this.target;
    // target is nulled on the first unbind, so calling unbind again throws instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSecondaryTextView = null;
  }
}
