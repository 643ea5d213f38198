/*
 * Base description of a module: subclasses must return a name and may override the other getters,
 * whose defaults are null, -1 or the app's current theme. The constructor keeps the context and
 * its resources for subclasses, and bindUris is an empty hook through which a subclass can
 * register uris with a ModuleCiuriMatcher.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.CareDroidTheme;

public abstract class ModuleConfig {

    /** The onboarding flow module's registry name. */
    public static final String ONBOARDING_FLOW = "onboarding_flow";

    public final Context  mContext;
    public final Resources mResources;

    public ModuleConfig(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    public void bindUris(ModuleCiuriMatcher matcher) { }

    public String getAnalyticsType() {
        return null;
    }

    public int getContentType() {
        return -1;
    }

    public Drawable getIcon() {
        return null;
    }

    public abstract String getName();

    public String getTitle() {
        return null;
    }

    /**
     * The type T is chosen by the caller and not checked here; the base returns null.
     */
    public <T extends ModuleLocalSettings> T getModuleSettings() {
        return null;
    }

    public Class getModelClass() {
        return null;
    }

    public Integer[] getSyncContentTypes() {
        return null;
    }

    public CareDroidTheme.Theme getTheme() {
        return CareDroidTheme.getInstance().getTheme();
    }
}
