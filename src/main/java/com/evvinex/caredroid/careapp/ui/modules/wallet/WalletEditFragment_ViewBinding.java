/*
 * Connects WalletEditFragment's five view fields to the views of its inflated layout, and
 * disconnects them again. The constructor looks each id up as a required view of the stated widget
 * type, so a missing id or a different widget fails when binding. unbind nulls every field, so the
 * fragment holds no views afterwards.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.walmart.caredroid.R;

public class WalletEditFragment_ViewBinding implements Unbinder {
  public WalletEditFragment target;

  @UiThread
  public WalletEditFragment_ViewBinding(WalletEditFragment target, View source) {
    this.target = target;

    target.mFrontRoot = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_front_root, "field 'mFrontRoot'", FrameLayout.class);
    target.mFrontImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_front_img, "field 'mFrontImage'", ImageView.class);
    target.mBackRoot = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_back_root, "field 'mBackRoot'", FrameLayout.class);
    target.mBackImage = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_back_img, "field 'mBackImage'", ImageView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_wallet_card_description, "field 'mDescription'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    WalletEditFragment target = this.target;
    // Unbinding is allowed once; the first call clears target, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrontRoot = null;
    target.mFrontImage = null;
    target.mBackRoot = null;
    target.mBackImage = null;
    target.mDescription = null;
  }
}
