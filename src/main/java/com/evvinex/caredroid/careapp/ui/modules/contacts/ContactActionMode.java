/*
 * Action mode for deleting contacts. It reuses EntityDeleteActionMode and installs, as its entity
 * action, a ContactDeleteAction built from the given URI, callback and analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class ContactActionMode extends EntityDeleteActionMode<Contact> {

    public ContactActionMode(final Activity activity, final Uri uri, final ModuleCallback moduleCallback, final AnalyticsEvent analyticsEvent) {
        super(activity);
        mEntityAction = new ContactDeleteAction(activity, uri, moduleCallback, analyticsEvent);
    }
}
