/*
 * Configuration for the uploads module. It registers a resolver for the uploads list URI and one
 * for a single item, each given the context and this config. It also supplies the module's icon,
 * model class, name, title, analytics type and numeric content type.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public void bindUris(final ModuleCiuriMatcher matcher) {
        matcher.addURI(UploadsResolver.UPLOADS_URI, new UploadsResolver(mContext, this));
        matcher.addURI(UploadsItemResolver.UPLOADS_ITEM_URI, new UploadsItemResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_attach);
    }

    @Override
    public Class getModelClass() {
        return Upload.class;
    }

    @Override
    public String getName() {
        return "files";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_photosfiles);
    }

    @Override
    public String getAnalyticsType() {
        return "Upload";
    }

    @Override
    public int getContentType() {
        // Same value that UploadDeleteAction passes to UiUtils.sync for uploads.
        return 6;
    }
}
