/*
 * Deletes a contact identified by its module URI, taking the entity id from that URI. When the
 * action finishes, it notifies the contact DAO of changes, starts a sync for the URI's person,
 * asks the module callback to close the dialog and tracks the analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.app.Activity;
import android.net.Uri;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class ContactDeleteAction extends EntityDeleteAction {

    public final AnalyticsEvent mAnalyticsEvent;

    public ContactDeleteAction(final Activity activity, final Uri uri, final ModuleCallback moduleCallback, final AnalyticsEvent analyticsEvent) {
        super(activity, uri, moduleCallback);
        mAnalyticsEvent = analyticsEvent;
    }

    @Override
    public long getEntityId() {
        // Reads the id from mUri, the same URI that later supplies the person id and the close
        // URI.
        return ModuleUri.getEntityId(mUri);
    }

    @Override
    public void onFinishActionAsked() {
        // Without a context, the DAO notification and sync are skipped, but closing the dialog and
        // tracking the event still run.
        if (getContext() != null) {

            long personId = ModuleUri.getPersonId(mUri);

            Content .get()
                    .getSyncableDao(Contact.class, true)
                    .notifyContentChanges();
            UiUtils.sync(getContext(), personId, new Integer[]{Integer.valueOf(3)});
        }

        // Fire close dialog uri
        getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));

        Analytics.getInstance().trackEvent(mAnalyticsEvent);
    }
}
