package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * Local settings for wallet module.
 */
public class WalletLocalSettings extends ModuleLocalSettings {

    /**
     * Constructor.
     *
     * @param context   the context
     */
    public WalletLocalSettings(Context context, String personId) { super(context, personId); }
}
