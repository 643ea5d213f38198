/*
 * Describes the wallet module to the module framework. The model class is IdCard, the name is
 * "wallet" and the analytics type is "Photo ID". The title comes from a string resource, and the
 * WalletLocalSettings store named "wallet" is created once per Config and returned as the module
 * settings.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {
    public final WalletLocalSettings mSettings;

    public Config(@NonNull Context context) {
        super(context);
        mSettings = new WalletLocalSettings(context, "wallet");
    }

    @NonNull
    @Override
    public Class getModelClass() {
        return IdCard.class;
    }

    @NonNull
    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    @NonNull
    public String getName() {
        return "wallet";
    }

    @Override
    @NonNull
    public String getTitle() {
        return mResources.getString(R.string.module_title_photo_id);
    }

    @NonNull
    @Override
    public String getAnalyticsType() {
        return "Photo ID";
    }

    @Override
    public int getContentType() {
        // Same content type that WalletFragment returns and that its onRefresh passes to
        // UiUtils.sync, so all three must change together.
        return 19;
    }
}
