/*
 * Deletes a medication identified by the top-level entity id in the module uri. When it finishes,
 * it notifies the medication store, syncs two content types for the person, asks the module
 * callback to act on a close uri and records the removal.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.net.Uri;

import androidx.transition.ViewGroupUtilsApi14;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class MedicationDeleteAction extends EntityDeleteAction {

	public MedicationDeleteAction(Activity activity, Uri uri, ModuleCallback moduleCallback) {
        super(activity, uri, moduleCallback);
    }

    @Override
    public long getEntityId() {
        // Top-level id, whereas the comment delete action reads the nested one.
        return ModuleUri.getEntityId(mUri);
    }

	@Override
	public void onFinishActionAsked() {
        // With no context, the notify and sync steps are skipped, but the close request and the
        // analytics event still run.
        if (getContext() != null) {
            long personId = ModuleUri.getPersonId(mUri);
            Content.get().getSyncableDao(Medication.class, true).notifyContentChanges();
			UiUtils.sync(getContext(), personId, new Integer[]{Integer.valueOf(2), Integer.valueOf(24)});
        }
		// Unlike comment deletion, this hands the callback a close uri derived from the same uri.
		getModuleCallback().onModuleActionAsked(ViewGroupUtilsApi14.makeDefaultCloseUri(mUri));
        Analytics.getInstance().trackModuleEvent("Item removed", "Medication", null);
	}
}
