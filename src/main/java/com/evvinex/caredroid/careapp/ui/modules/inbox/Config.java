/*
 * Registers the inbox as a module: it names it, links it to InboxConversation as its model,
 * supplies its localized title and comment icon, and reports its analytics type and numeric
 * content type to the ModuleConfig base. It binds no URIs of its own.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    /**
     * Left empty, so the matcher gets no routes from this module.
     */
    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
    }

    @Override
    public String getName() {
        return "inbox";
    }

    @Override
    public Class getModelClass() {
        return InboxConversation.class;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_inbox);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_comment);
    }

    @Override
    public String getAnalyticsType() {
        return "Message";
    }

    @Override
    public int getContentType() {
        return 23;
    }
}
