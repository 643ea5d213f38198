/*
 * Wallet scan prompt card for photo IDs; its only addition to BaseWalletScanPromptCard is loading
 * the wallet module settings into mSettings when the fragment is created.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.os.Bundle;

import com.evvinex.caredroid.careapp.ui.modules.wallet.WalletLocalSettings;

import app.helpers.AppHelper;

public class PhotoIdScanPromptCard extends BaseWalletScanPromptCard {
    public static final String TAG = PhotoIdScanPromptCard.class.getCanonicalName();

    public WalletLocalSettings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = (WalletLocalSettings) AppHelper.moduleSettingsFor("wallet");
    }
}
