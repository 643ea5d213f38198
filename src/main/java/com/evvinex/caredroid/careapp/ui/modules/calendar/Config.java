/*
 * Describes the calendar module to the module framework: its name, title, icon, model class,
 * analytics type, content type and local settings. bindUris registers the calendar URI with
 * CalendarResolver and the single-event URI with CalendarViewerResolver, each built with this
 * config and its context.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.walmart.caredroid.R;

/**
 * Module config.
 */
public class Config extends ModuleConfig {

    /** Calendar local settings. */
    public final CalendarLocalSettings mSettings;

    @SuppressWarnings("unchecked")
    @Override
    public void bindUris(final ModuleCiuriMatcher matcher) {
        matcher.addURI(CalendarResolver.CALENDAR_URI, new CalendarResolver(mContext, this));
        matcher.addURI(CalendarViewerResolver.CALENDAR_URI, new CalendarViewerResolver(mContext, this));
    }

    public Config(final Context context) {
        super(context);
        // Settings are keyed by "calendar", the same string getName returns.
        mSettings = new CalendarLocalSettings(context, "calendar");
    }

    @Override
    public String getName() {
        return "calendar";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_calendar);
    }

    @Override
    public String getAnalyticsType()
        {
        // Same label the viewer fragment passes to itemViewed for its analytics event.
        return "Calendar event";
        }

    @Override
    public Class getModelClass() {
        return CalendarEvent.class;
    }

    @Override
    public int getContentType()
        {
        return 12;
        }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_calendar);
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }
}
