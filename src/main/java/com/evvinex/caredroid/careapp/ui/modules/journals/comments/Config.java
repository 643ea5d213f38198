/*
 * Describes the comments module to the module framework by giving its name, analytics type and
 * model class. The title and icon reuse the journal module's string and drawable resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        // Module key; it differs from the analytics type returned below.
        return "comments";
    }

    @Override
    public String getAnalyticsType() {
        return "Comment";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_journal);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.icon_journal);
    }

    @Override
    public Class getModelClass() {
        return Comment.class;
    }
}
