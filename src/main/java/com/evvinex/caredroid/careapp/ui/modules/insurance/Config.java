/*
 * Configuration for the insurance module. It names the module "insurance" and uses content type 30
 * both as its own type and as the only type it syncs. It maps IdCard as its model class and
 * provides its title, icon and analytics type. It registers InsuranceResolver for the module's URI
 * pattern, and it creates and exposes local settings stored under the same "insurance" key.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.IdCard;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    @NonNull
    public final InsuranceLocalSettings mSettings;

    public Config(@NonNull Context context) {
        super(context);
        // The settings key matches getName, so settings and module name stay tied to one string.
        mSettings = new InsuranceLocalSettings(context, "insurance");
    }

    @NonNull
    @Override
    public String getName() {
        return "insurance";
    }

    @Override
    public int getContentType() {
        // InsuranceFragment and InsurancePlanDeleteAction use this same 30 when syncing, so
        // changing it here alone would desynchronise them.
        return 30;
    }

    @Override
    public Class getModelClass() {
        return IdCard.class;
    }

    @NonNull
    @Override
    public String getAnalyticsType() {
        return "Insurance";
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Any URI matching InsuranceResolver.INSURANCE_URI is resolved by a resolver built with
        // this config.
        matcher.addURI(InsuranceResolver.INSURANCE_URI, new InsuranceResolver(mContext, this));
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_insurance_card_previews_title);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_insurance);
    }

    @Override
    public Integer[] getSyncContentTypes() {
        // A one-element array: a sync for this module covers only content type 30.
        return new Integer[]{30};
    }

    @Nullable
    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }
}
