/*
 * Describes the journal module to the shared module framework: it registers which URIs open
 * journal screens and supplies the icon, title, model class, analytics label, content type and
 * name that ModuleConfig callers read. Every getter returns a fixed value or a resource resolved
 * through the stored context.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig
{
    public Config(final Context context)
    {
        super(context);
    }

    @Override
    public void bindUris(final ModuleCiuriMatcher matcher)
    {
        // The journal list URI and the two viewer URIs each get their own resolver instance, and
        // all of them share this config.
        matcher.addURI(JournalResolver.JOURNAL_URI, new JournalResolver(mContext, this));
        matcher.addURI(JournalViewerResolver.JOURNAL_URI, new JournalViewerResolver(mContext, this));
        // Comment URIs map to the same viewer resolver class as single entries, so one screen type
        // handles both.
        matcher.addURI(JournalViewerResolver.COMMENTS_URI, new JournalViewerResolver(mContext, this));
    }

    @Override
    public Drawable getIcon()
    {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_journal);
    }

    @Override
    public Class getModelClass()
    {
        return Journal.class;
    }

    @Override
    public String getTitle()
    {
        return mContext.getString(R.string.module_title_journal);
    }

    @Override
    public String getAnalyticsType()
    {
        return "Journal entry";
    }

    @Override
    public int getContentType()
    {
        return 1;
    }

    @Override
    public String getName()
    {
        return "journal";
    }
}
