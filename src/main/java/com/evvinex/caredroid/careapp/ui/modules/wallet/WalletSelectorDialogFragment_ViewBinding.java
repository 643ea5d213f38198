/*
 * Assigns the selector dialog's card-type grid from an inflated view and clears it on unbind. The
 * lookup throws if the view lacks the grid id, and a second unbind throws because the target is
 * already null.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.walmart.caredroid.R;

/**
 * Wallet selector view binding
 */
public class WalletSelectorDialogFragment_ViewBinding implements Unbinder {

    public WalletSelectorDialogFragment target;

    public WalletSelectorDialogFragment_ViewBinding(final WalletSelectorDialogFragment target, View source) {
        this.target = target;

        target.mCardTypeList = Utils.findRequiredViewAsType(source, R.id.wallet_selector_list, "field 'mCardTypeList'", GridView.class);
    }

    @Override
    public void unbind() {
        WalletSelectorDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCardTypeList = null;

    }
}
