/*
 * Describes the contacts module. It registers a list resolver and a viewer resolver on the module
 * URI matcher, and supplies the module's icon, model class, name, title, analytics type and
 * content type.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.walmart.caredroid.R;

public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public void bindUris(final ModuleCiuriMatcher uriMatcher) {

        // Each resolver receives the context and this config. The list resolver is registered
        // before the viewer resolver.
        uriMatcher.addURI(
            ContactsResolver.CONTACTS_URI,
            new ContactsResolver(mContext, this));

        uriMatcher.addURI(
            ContactsViewerResolver.CONTACTS_URI,
            new ContactsViewerResolver(mContext, this));

    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_contacts);
    }

    @Override
    public Class getModelClass() {
        return Contact.class;
    }

    @Override
    public String getName() {
        // A fixed, non-localized name, kept apart from the localized title that getTitle returns.
        return "contacts";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_contacts);
    }

    @Override
    public String getAnalyticsType() {
        return "Contact";
    }

    @Override
    public int getContentType() {
        return 3;
    }
}
