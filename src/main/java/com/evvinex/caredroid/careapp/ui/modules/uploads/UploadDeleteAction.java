/*
 * Delete action for uploads that reads the entity and person ids from the module URI. After a
 * delete finishes, it syncs the person's uploads, asks the module to open a close URI, and records
 * the analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.app.Activity;
import android.net.Uri;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class UploadDeleteAction extends EntityDeleteAction {

    public final AnalyticsEvent mAnalyticsEvent;

    public UploadDeleteAction(final Activity activity, final Uri uri, final ModuleCallback callback, final AnalyticsEvent analyticsEvent) {
        super(activity, uri, callback);
        mAnalyticsEvent = analyticsEvent;
    }

    @Override
    public long getEntityId() {
        // The id comes from the URI the action was created with, not from any selection state.
        return ModuleUri.getEntityId(mUri);
    }

    @Override
    public void onFinishActionAsked() {
        // With no context the sync is skipped, but navigation and the analytics event still
        // happen.
        if (getContext() != null) {
            final long personId = ModuleUri.getPersonId(mUri);
            // 6 is the uploads content type
            UiUtils.sync(getContext(), personId, new Integer[]{6});
        }
        // Navigates to a close URI built from the same URI.
        getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));
        Analytics.getInstance().trackEvent(mAnalyticsEvent);
    }
}
