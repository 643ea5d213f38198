/*
 * Connects a WalletAdapter.ViewHolder to the views of one inflated wallet row, and unbind
 * disconnects them. The constructor looks up the label, description and image by id and assigns
 * them to the holder. Each lookup is required and typed, so a row layout lacking one of these ids
 * fails at bind time, not later in getView.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

public class WalletAdapter$ViewHolder_ViewBinding implements Unbinder {
  public WalletAdapter.ViewHolder target;

  @UiThread
  public WalletAdapter$ViewHolder_ViewBinding(WalletAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mCardLabel = Utils.findRequiredViewAsType(source, R.id.list_item_wallet_card_label, "field 'mCardLabel'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.list_item_wallet_card_description, "field 'mDescription'", TextView.class);
    target.mCardImage = Utils.findRequiredViewAsType(source, R.id.list_item_wallet_card_image, "field 'mCardImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    WalletAdapter.ViewHolder target = this.target;
    // unbind works once per binding; the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCardLabel = null;
    target.mDescription = null;
    target.mCardImage = null;
  }
}
