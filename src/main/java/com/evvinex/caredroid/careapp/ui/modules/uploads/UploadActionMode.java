/*
 * Delete action mode for uploads that installs an UploadDeleteAction built from the given URI,
 * callback and analytics event.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.analytics.AnalyticsEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

public final class UploadActionMode extends EntityDeleteActionMode<Upload> {

    public UploadActionMode(final Activity activity, final Uri uri, final ModuleCallback callback, final AnalyticsEvent analyticsEvent) {
        super(activity);
        // Set after super(activity) returns, so the base constructor cannot see this action.
        mEntityAction = new UploadDeleteAction(activity, uri, callback, analyticsEvent);
    }
}
