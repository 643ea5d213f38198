/*
 * Describes the share-with module to the module framework: its icon and title come from app
 * resources through the held context, its name is the fixed key "share_with", and its analytics
 * type is "Helpers".
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_beloved);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_sharewith);
    }

    @Override
    public String getName() {
        // ShareWithEditFragment passes this same name to on() when it asks for the contact picker.
        return "share_with";
    }

    @Override
    public String getAnalyticsType() {
        return "Helpers";
    }

}
