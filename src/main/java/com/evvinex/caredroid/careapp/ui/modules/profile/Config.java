/*
 * Describes the profile module to the module framework: it links the profile URI to a resolver,
 * and supplies the module's icon, title, name, model class, analytics label and content type. Most
 * values come from the context given to the constructor.
 */
package com.evvinex.caredroid.careapp.ui.modules.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
        // Builds a new resolver on each call and hands it both the context and this config.
        ciuriMatcher.addURI(ProfileResolver.PROFILE_URI, new ProfileResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_profile);
    }

    @Override
    public Class getModelClass() {
        return Contact.class;
    }

    @Override
    public String getName() {
        // This lowercase name and the capitalised analytics label are separate literals, so
        // changing one leaves the other as it was.
        return "profile";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_profile);
    }

    @Override
    public String getAnalyticsType() {
        return "Profile";
    }

    @Override
    public int getContentType() {
        // A fixed value that does not depend on the context.
        return 9;
    }
}
