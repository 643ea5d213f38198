/*
 * Handles removal of a tracking sample through the shared entity undelete flow. The base action
 * works on the id taken from the URI. Once the finish is asked, this class sends one content
 * change notification for samples and logs an "Item removed" analytics event tagged with the
 * tracker's code and the URI's source.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityUndeleteAction;

import org.json.JSONObject;

/**
 * Delete action for tracking samples.
 */
public final class SampleUndoAction extends EntityUndeleteAction {

    public SampleUndoAction(final Context context, final Uri uri, final ModuleCallback callback) {
        super(context, uri, callback);
    }

    @Override
    public long getEntityId() {
        // The entity id to delete comes from the second id segment of the module URI.
        return ModuleUri.getNestedEntityId(mUri);
    }

    @Override
    public void onFinishActionAsked() {
        // notify changes
        Content.get().getSyncableDao(Sample.class, true).notifyContentChanges();

        final JSONObject properties = new JSONObject();
        // The URI's entity id string is used as the tracker type here, while the numeric nested id
        // picks the sample.
        final String type = ModuleUri.getEntityIdString(mUri);
        final Tracker tracker = TrackingRegistry.getInstance().getTracker(type);
        Analytics.getInstance().put(properties, "Tracker code", tracker.mAnalyticsCode);
        Analytics.getInstance().put(properties, "Source", ModuleUri.getSource(mUri));
        Analytics.getInstance().trackModuleEvent("Item removed", "Tracking", properties);
    }
}
